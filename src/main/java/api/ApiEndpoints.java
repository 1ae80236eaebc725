/*
 * String constants naming the server's PHP scripts, grouped by area, with nested classes for
 * online exam photos and hostel meal check-in; the class holds only names and does no work itself.
 */
package api;

/**
 * Paths of the school server's services, relative to BaseActivity.ServerConfig.getBaseUrl().
 */
public class ApiEndpoints {
    public static final String uploadExamPdf = "uploadOnlineExamPdf.php";
    public static final String ASSIGNMENT_UPLOAD_PATH = "uploadAssignment.php";
    public static final String TICKET_DETAILS = "getParentSupportTicketDetails.php";
    public static final String TICKET_COMMENT = "addParentSupportTicketComment.php";
    /**
     * Each payment gateway has a pair of scripts, one to open a transaction and one to report its
     * outcome.
     */
    public static final String ATOM_TRANSACTION_REQUEST = "atom-transaction-request.php";
    public static final String ATOM_TRANSACTION_UPDATE = "atom-transaction-update.php";
    public static final String RAZORPAY_TRANSACTION_REQUEST = "razorpay-transaction-request.php";
    public static final String RAZORPAY_TRANSACTION_UPDATE = "razorpay-transaction-update.php";

    public static class OnlineExam {
        public static final String uploadExamPhotos = "uploadOnlineExamPhotos.php";
    }

    public static class Checkin {
        public static final String url = "hostelMealCheckin.php";
    }
}
