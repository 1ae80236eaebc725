package com.pridevio.progress.SupportModule;

/**
 * The signed-in parent's closed support tickets; a tap opens the ticket in its closed view.
 */
public class PSupport_ViewClosedTickets extends PSupport_ViewOpenTickets {
    {
        viewType = "CLOSED";
        title = "CLOSED TICKETS";
    }
}
