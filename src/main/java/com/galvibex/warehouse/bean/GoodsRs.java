/*
 * Holds one goods record as twenty-nine String properties, each with a plain getter and setter and
 * no other logic. Nothing is parsed, checked or derived. Callers fill fields one at a time and
 * read them back unchanged, so converting price, weight or location text, and keeping paired code
 * and name fields in step, is left to the code that uses the object.
 */
package com.galvibex.warehouse.bean;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until its
 * setter runs. Unlike PromoRs and ShowGood, this class does not implement Serializable.
 */
public class GoodsRs {
    private String goodnumber;
    private String goodname;
    private String goodenough;
    private String gooddescription;
    /**
     * Sell price is text like every other field, so a value such as 12.50 is stored exactly as
     * given and must be parsed before any comparison or sum. Non-numeric text is accepted.
     */
    private String goodsell_price;
    private String goodtype;
    private String goodcolor;
    private String goodweight;
    private String goodspecifications;
    private String goodfreight;
    /**
     * goodlon and goodlat are independent strings, and setting one neither checks nor clears the
     * other.
     */
    private String goodlon;
    private String goodlat;
    /**
     * goodprovince, goodcity and goodarea each have a matching name field further down. Each pair
     * is set separately, so one side can be filled while the other stays null.
     */
    private String goodprovince;
    private String goodcity;
    private String goodarea;
    private String ownername;
    private String goodsfactory_price;
    private String goodssupply_price;

    /**
     * The one-type and two-type values also come as code and name pairs, and nothing here keeps a
     * pair consistent.
     */
    private String goodonetype;
    private String goodonetypename;
    private String goodtwotype;
    private String goodtwotypename;
    private String goodprovincename;
    private String goodcityname;
    private String goodareaname;
    private String czphone;
    private String czname;
    private String goodis;
    private String ownerid;

    /**
     * Getters hand back the stored reference, so a field that was never set returns null.
     */
    public String getGoodis() {
        return goodis;
    }

    /**
     * Setters overwrite without any check, and passing null returns the field to its initial
     * state.
     */
    public void setGoodis(String goodis) {
        this.goodis = goodis;
    }

    public String getCzphone() {
        return czphone;
    }

    public void setCzphone(String czphone) {
        this.czphone = czphone;
    }

    public String getCzname() {
        return czname;
    }

    public void setCzname(String czname) {
        this.czname = czname;
    }

    public String getGoodnumber() {
        return goodnumber;
    }

    public void setGoodnumber(String goodnumber) {
        this.goodnumber = goodnumber;
    }

    public String getGoodname() {
        return goodname;
    }

    public void setGoodname(String goodname) {
        this.goodname = goodname;
    }

    public String getGoodenough() {
        return goodenough;
    }

    public void setGoodenough(String goodenough) {
        this.goodenough = goodenough;
    }

    public String getGooddescription() {
        return gooddescription;
    }

    public void setGooddescription(String gooddescription) {
        this.gooddescription = gooddescription;
    }

    /**
     * Accessor names mirror the field spelling, underscore included, so goodsell_price pairs with
     * getGoodsell_price and setGoodsell_price under the JavaBeans naming rule. Renaming one side
     * alone breaks that pairing.
     */
    public String getGoodsell_price() {
        return goodsell_price;
    }

    public void setGoodsell_price(String goodsell_price) {
        this.goodsell_price = goodsell_price;
    }

    public String getGoodtype() {
        return goodtype;
    }

    public void setGoodtype(String goodtype) {
        this.goodtype = goodtype;
    }

    public String getGoodcolor() {
        return goodcolor;
    }

    public void setGoodcolor(String goodcolor) {
        this.goodcolor = goodcolor;
    }

    public String getGoodweight() {
        return goodweight;
    }

    public void setGoodweight(String goodweight) {
        this.goodweight = goodweight;
    }

    public String getGoodspecifications() {
        return goodspecifications;
    }

    public void setGoodspecifications(String goodspecifications) {
        this.goodspecifications = goodspecifications;
    }

    public String getGoodfreight() {
        return goodfreight;
    }

    public void setGoodfreight(String goodfreight) {
        this.goodfreight = goodfreight;
    }

    public String getGoodlon() {
        return goodlon;
    }

    public void setGoodlon(String goodlon) {
        this.goodlon = goodlon;
    }

    public String getGoodlat() {
        return goodlat;
    }

    public void setGoodlat(String goodlat) {
        this.goodlat = goodlat;
    }

    public String getGoodprovince() {
        return goodprovince;
    }

    public void setGoodprovince(String goodprovince) {
        this.goodprovince = goodprovince;
    }

    public String getGoodcity() {
        return goodcity;
    }

    public void setGoodcity(String goodcity) {
        this.goodcity = goodcity;
    }

    public String getGoodarea() {
        return goodarea;
    }

    public void setGoodarea(String goodarea) {
        this.goodarea = goodarea;
    }

    public String getOwnername() {
        return ownername;
    }

    public void setOwnername(String ownername) {
        this.ownername = ownername;
    }

    public String getGoodsfactory_price() {
        return goodsfactory_price;
    }

    public void setGoodsfactory_price(String goodsfactory_price) {
        this.goodsfactory_price = goodsfactory_price;
    }

    public String getGoodssupply_price() {
        return goodssupply_price;
    }

    public void setGoodssupply_price(String goodssupply_price) {
        this.goodssupply_price = goodssupply_price;
    }

    /**
     * These name fields are not derived from goodprovince, goodcity and goodarea, so callers must
     * set both sides of each pair.
     */
    public String getGoodprovincename() {
        return goodprovincename;
    }

    public void setGoodprovincename(String goodprovincename) {
        this.goodprovincename = goodprovincename;
    }

    public String getGoodcityname() {
        return goodcityname;
    }

    public void setGoodcityname(String goodcityname) {
        this.goodcityname = goodcityname;
    }

    public String getGoodareaname() {
        return goodareaname;
    }

    public void setGoodareaname(String goodareaname) {
        this.goodareaname = goodareaname;
    }

    public String getGoodonetype() {
        return goodonetype;
    }

    public void setGoodonetype(String goodonetype) {
        this.goodonetype = goodonetype;
    }

    public String getGoodonetypename() {
        return goodonetypename;
    }

    public void setGoodonetypename(String goodonetypename) {
        this.goodonetypename = goodonetypename;
    }

    public String getGoodtwotype() {
        return goodtwotype;
    }

    public void setGoodtwotype(String goodtwotype) {
        this.goodtwotype = goodtwotype;
    }

    public String getGoodtwotypename() {
        return goodtwotypename;
    }

    public void setGoodtwotypename(String goodtwotypename) {
        this.goodtwotypename = goodtwotypename;
    }

    /**
     * ownerid is stored as text, so an identifier in any form passes through untouched and
     * unvalidated.
     */
    public String getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(String ownerid) {
        this.ownerid = ownerid;
    }
}
