package com.belderix.iydcore.dao.ad;

/**
 * Entity mapped to table AD_MODEL: one cached ad. position names the slot it fills
 * ("ReaderBottom", "bookshelf_top", ...); expiredate is "yyyy-MM-dd"; skip 1 means staytime
 * (seconds, as text) drives the splash countdown.
 */
public class AdModel {

    /**
     * The id is null until inserted; AdModelDao then sets it to the new row id.
     */
    private Long id;
    private String adId;
    private String position;
    private String adUrl;
    private String action;
    private String description;
    /**
     * Field names keep their underscores because the DAO properties and accessors use the same
     * names.
     */
    private String download_url;
    private String target_url;
    private String expiredate;
    /**
     * This is a primitive int, so an unset skip is 0. It maps to a NOT NULL column.
     */
    private int skip;
    /**
     * The value is kept as text and not parsed here; whoever reads it converts it to a number.
     */
    private String staytime;

    public AdModel() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getTarget_url() {
        return target_url;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public String getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(String expiredate) {
        this.expiredate = expiredate;
    }

    public int getSkip() {
        return skip;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public String getStaytime() {
        return staytime;
    }

    public void setStaytime(String staytime) {
        this.staytime = staytime;
    }

}
