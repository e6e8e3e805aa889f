/*
 * Holds one product record scraped from the lookup result page, and is Serializable so it can
 * travel in an Intent extra. parseHtml fills the fields from a Jsoup document; the caller then
 * sets code and reads parseError to decide whether the record is usable.
 */
package com.quavetia.piats.entity;

import java.io.Serializable;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * <pre>
 *      产品信息JavaBean，用于解析查询结果页面
 *      
 * </pre>
 *
 */
public class ProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;		//主标题
    public String code;			//条形码
    public String queryTime;	//查询时间

    public String name;
    public String company;
    public String createTime;
    public String createBatch;
    public String brand;
    public String createPlace;
    public String XK;
    public String GD_FDA;

    /**
     * Stays false unless parseHtml throws; fields assigned before the failure keep their values.
     */
    public boolean parseError;	//解析失败

    public void parseHtml(Document doc){
        try {
            this.title = doc.title();
            Element body = doc.body();
            // Text of every element with class title3 is joined, giving an empty string when none
            // match.
            this.queryTime = body.getElementsByClass("title3").text();
            // getElementById returns null for a missing id, so the chained call throws and the
            // catch marks the whole parse as failed.
            this.name = body.getElementById("j_id33:j_id36").getElementsByClass("input").text();
            this.company = body.getElementById("j_id33:j_id49").getElementsByClass("input").text();
            this.createTime = body.getElementById("j_id33:j_id55").getElementsByClass("input").text();
            this.createBatch = body.getElementById("j_id33:j_id64").getElementsByClass("input").text();
            this.brand = body.getElementById("j_id33:j_id118").getElementsByClass("input").text();
            this.createPlace = body.getElementById("j_id33:j_id124").getElementsByClass("input").text();
            this.XK = body.getElementById("j_id33:j_id136").getElementsByClass("input").text();
            this.GD_FDA = body.getElementById("j_id33:j_id156").getElementsByClass("input").text();
        } catch (Exception e) {
            parseError = true;
        }
    }

}
