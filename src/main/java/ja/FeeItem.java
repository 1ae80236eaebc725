/*
 * Holds one fee's values as plain strings, stored exactly as set with no parsing or checks. Each
 * field starts null and changes only through its setter.
 */
package ja;

/**
 * One fee row of the fee screen, as FeeDetailsProcessor fills it from the server's reply.
 * paymentStatus is "1" when paid and "2" when a balance is due.
 */
public class FeeItem {
    /**
     * Statuses and amounts are strings, so tests must compare text, for example
     * "1".equals(getPaymentStatus()), and sums need explicit parsing.
     */
    private String feeDtsId, feeName, termDate, gatewayStatus, totalFee, paymentStatus;
    /**
     * Nothing here keeps netAmount, discountAmount, discountPercent and balance consistent with
     * totalFee. Each holds whatever its setter last received.
     */
    private String discountAmount, netAmount, discountPercent, balance;

    public String getFeeDtsId() {
        return feeDtsId;
    }

    public void setFeeDtsId(String feeDtsId) {
        this.feeDtsId = feeDtsId;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getTermDate() {
        return termDate;
    }

    public void setTermDate(String termDate) {
        this.termDate = termDate;
    }

    public String getGatewayStatus() {
        return gatewayStatus;
    }

    public void setGatewayStatus(String gatewayStatus) {
        this.gatewayStatus = gatewayStatus;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(String netAmount) {
        this.netAmount = netAmount;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
