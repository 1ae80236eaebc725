/*
 * Screen that lists the parent's support tickets in a plain ListView, using the open view by
 * default; the subclass swaps the view type and title before onCreate runs. It posts the ids from
 * SchoolParent to getParentSupportTickets.php, keeps one map per ticket for a SimpleAdapter, and
 * opens a ticket on tap. The options menu leads from open tickets to closed ones.
 */
package com.pridevio.progress.SupportModule;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pridevio.progress.BaseActivity;
import com.pridevio.progress.R;

import network.ResponseListener;
import tasks.JsonPostTask2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in parent's open support tickets, one row per ticket (category, description, date);
 * a tap opens the ticket. PSupport_ViewClosedTickets shows the closed ones the same way.
 */
public class PSupport_ViewOpenTickets extends BaseActivity {

    /**
     * The subclass's instance initializer replaces both values before onCreate runs, so the title,
     * request and tap extras all follow the subclass.
     */
    String viewType = "OPENED", title = "OPEN TICKETS";
    ArrayList<HashMap<String, String>> tickets = new ArrayList<>();
    ListView ticketList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticketList = new ListView(this);
        setContentView(ticketList);

        showTitle(title);

        // tickets is the same list the adapter shows, so a row's position indexes its map
        // directly.
        ticketList.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, ViewPSupport_Ticket.class)
                        .putExtra("id", tickets.get(position).get("id"))
                        .putExtra("view", viewType)));

        JSONObject json = signedIn("school_id", "student_id");
        try {
            // student_id is sent as user_id: {"school_id":"7","student_id":"42"} becomes
            // {"school_id":"7","user_id":"42"}. With nobody signed in, remove returns null and put
            // then stores no user_id.
            json.put("user_id", json.remove("student_id"));
            json.put("type", "2");
            json.put("view", viewType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JsonPostTask2(this, json, ServerConfig.getBaseUrl() + "getParentSupportTickets.php", new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A missing "tickets" key or any ticket lacking one of the four keys ends in
                    // the retry message, and no adapter is set.
                    JSONArray array = new JSONObject(response).getJSONArray("tickets");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject ticket = array.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<>();
                        for (String key : new String[] {"id", "category_name", "description", "custom_date"}) {
                            row.put(key, ticket.getString(key));
                        }
                        tickets.add(row);
                    }
                    ticketList.setAdapter(new SimpleAdapter(PSupport_ViewOpenTickets.this, tickets, R.layout.comment_item,
                            new String[] {"category_name", "description", "custom_date"},
                            new int[] {R.id.tvCommenter, R.id.tvComment, R.id.tvCommentDate}));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The closed view adds no menu item, so it offers no way back to a second closed list.
        if (viewType.equals("OPENED")) {
            menu.add("Closed tickets");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every item except the up arrow opens closed tickets; the arrow falls through to the
        // superclass, which ends up going back.
        if (item.getItemId() != android.R.id.home) {
            startActivity(new Intent(this, PSupport_ViewClosedTickets.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
