/*
 * Price details for one plan. Only the id is fixed; the texts stay null when only the id is known.
 * The trial flag is set separately, after construction.
 */
package com.belroria.blue.fragment.premium.data;

/**
 * A plan the premium page offers, or the one the user has; the store's price texts as it gives them.
 */
public class Tier {

    public final String id;
    public String price;
    public String period;
    public String introductoryPrice;
    public String trialPeriod;
    public String currency;
    public boolean trial;

    /**
     * Used when only the plan's id is known, so every price field stays null.
     */
    public Tier(String id) {
        this.id = id;
    }

    public Tier(String id, String price, String period, String introductoryPrice, String trialPeriod, String currency) {
        this(id);
        this.price = price;
        this.period = period;
        this.introductoryPrice = introductoryPrice;
        this.trialPeriod = trialPeriod;
        this.currency = currency;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }
}
