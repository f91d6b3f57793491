package com.lormevio.busevents;

/**
 * Carries either a new loan banner list (isUpdateBanner true) or the two loan product lists, each
 * as its JSON array text. The banner version is given but not read by any subscriber.
 */
public class LoanDataUpdateEvent {

    private boolean updateBanner;
    private String bannerListStr;
    private String loanProStr;
    private String loanNormalStr;

    /**
     * bannerVer is accepted but not kept, so no getter returns it. Which strings carry data
     * depends on updateBanner.
     */
    public LoanDataUpdateEvent(boolean updateBanner, int bannerVer, String bannerListStr, String loanProStr, String loanNormalStr) {
        this.updateBanner = updateBanner;
        this.bannerListStr = bannerListStr;
        this.loanProStr = loanProStr;
        this.loanNormalStr = loanNormalStr;
    }

    public boolean isUpdateBanner() {
        return updateBanner;
    }

    public String getBannerListStr() {
        return bannerListStr;
    }

    public String getLoanProStr() {
        return loanProStr;
    }

    public String getLoanNormalStr() {
        return loanNormalStr;
    }
}
