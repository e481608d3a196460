/*
 * Serializable holder of six String values (promo id, name, description, image URL text, status
 * and price) with plain accessors and no logic. Every field starts null.
 */
package com.galvibex.warehouse.bean;

import java.io.Serializable;

public class PromoRs implements Serializable{
	/**
	 * A fixed serialVersionUID lets Java serialization accept streams written before a compatible
	 * field change. Without it, the runtime derives the value from the class shape, so any change
	 * would reject old streams.
	 */
	private static final long serialVersionUID = 1L;
	private String promoId;
    private String promoName;
    private String promoDescrption;
    private String promoImgsUrl;
    private String promostatus;
    private String promoPrice;
    
    
    
    /**
     * promoPrice is text, so any arithmetic on it needs parsing first.
     */
    public String getPromoPrice() {
		return promoPrice;
	}
	public void setPromoPrice(String promoPrice) {
		this.promoPrice = promoPrice;
	}
	public String getPromoId() {
        return promoId;
    }
    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }
    public String getPromoName() {
        return promoName;
    }
    public void setPromoName(String promoName) {
        this.promoName = promoName;
    }
    public String getPromoDescrption() {
        return promoDescrption;
    }
    public void setPromoDescrption(String promoDescrption) {
        this.promoDescrption = promoDescrption;
    }
    public String getPromoImgsUrl() {
        return promoImgsUrl;
    }
    public void setPromoImgsUrl(String promoImgsUrl) {
        this.promoImgsUrl = promoImgsUrl;
    }
    public String getPromostatus() {
        return promostatus;
    }
    public void setPromostatus(String promostatus) {
        this.promostatus = promostatus;
    }
    
    
}
