/*
 * A mutable value holding a ticket's name and two flags, set through the constructor or the
 * setters.
 */
package tw.com.qualevia.yesbear.kay.bean;

public class Ticket {
    private String mName;
    private boolean mExchange;
    private boolean mIsGift;

    public Ticket(String name, boolean exchange, boolean isGift) {
        this.mName = name;
        this.mExchange = exchange;
        this.mIsGift = isGift;
    }

    public String getName() {
        return mName;
    }

    /**
     * Only reads the exchange flag; despite the verb-like name it changes nothing.
     */
    public boolean exchange() {
        return mExchange;
    }

    public boolean isGift() {
        return mIsGift;
    }

    public void setmName(String name) {
        this.mName = name;
    }

    public void setmExchange(boolean exchange) {
        this.mExchange = exchange;
    }

    public void setmIsGift(boolean isGift) {
        this.mIsGift = isGift;
    }
}
