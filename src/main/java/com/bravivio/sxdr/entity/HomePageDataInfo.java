/*
 * Holds one home-page record that server JSON fills in through its setters. It keeps product,
 * brand, activity, advert and comment fields in a single flat type, with advert pictures and
 * nested records of the same type held as lists. Most getters return the stored value unchanged,
 * but a few derive their result instead. getUrl prefixes relative addresses with
 * ServerUrl.mainUrl, getProductImages parses a JSON string into FileImageInfo objects,
 * getProductPrice prefers the activity price, and two getters replace empty values with "0".
 * Because the nested list holds the same type, one instance can act as a container whose children
 * carry the per-item fields.
 */
package com.bravivio.sxdr.entity;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePageDataInfo implements Serializable {
    private List<ImageInfo> advert; // 广告图片
    private List<HomePageDataInfo> homePageDataInfoList; // 品牌
    private String productName; //商品名称
    private String productId; //商品id
    private String productPrice; //商品价格
    private String productSmallImage; //商品主图
    private String productSubtitle; //商品副标题
    private String productDetails; //商品详情
    private String productOldPrice; //商品原价
    private String productState; //商品状态
    private String productDateTime;//商品时间
    /**
     * Declared as Object, so it keeps whatever value the caller or parser sets; ProductInfo
     * declares a field of the same name as a String.
     */
    private Object productBigImage;//商品图片
    /**
     * Stored as JSON array text; getProductImages parses it on every call rather than keeping a
     * parsed list.
     */
    private String productImages; //大图
    private String productKeys;//商品关键字
    private String describeId; //品牌id
    private String describeTitle; //品牌标题
    private String describeSubtitle; //品牌副标题
    private String describeImage; //品牌图片
    private String describeDateTime; //品牌创建时间
    private String typeId;//商品分类id
    private String activityType;//活动类型
    private String activityId;//活动id
    private String activityDateTime;//活动注册时间
    private String activityCombo; //活动套餐
    private String activityAMaxMoney;//活动立减多少上限
    private String activityPrice;//活动价格
    private String activityBRatio;//活动比率
    private String activityADelMoney;//活动立减多少
    private String activityTypeStr; //活动玩法字符串。
    private String url; //广告地址
    /**
     * The JavaBeans accessors isTop and setTop expose this as a property named top, which reads
     * false until something sets it.
     */
    private boolean isTop = false;//广告是否置顶
    private String commentCount;//评论个数
    private String commentGoodRatio;//商品好评率

    /**
     * Returns "" for an empty address. The test only looks for "http" anywhere in the string, not
     * as a prefix. For example, "/img/a.png" becomes ServerUrl.mainUrl + "/img/a.png", while any
     * value that already contains "http" is returned as stored.
     */
    public String getUrl() {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        // relative addresses are completed with the server address and kept
        if (url.indexOf("http")==-1) {
            url = ServerUrl.mainUrl+url;
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Falls back to "0" when the ratio is empty, so display code can show it without an empty
     * check; the stored field itself is left as it was.
     */
    public String getCommentGoodRatio() {
        return StringUtils.isEmpty(commentGoodRatio) ? "0":commentGoodRatio;
    }

    public void setCommentGoodRatio(String commentGoodRatio) {
        this.commentGoodRatio = commentGoodRatio;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public String getDescribeSubtitle() {
        return describeSubtitle;
    }

    public void setDescribeSubtitle(String describeSubtitle) {
        this.describeSubtitle = describeSubtitle;
    }

    public String getActivityTypeStr() {
        return activityTypeStr;
    }

    public void setActivityTypeStr(String activityTypeStr) {
        this.activityTypeStr = activityTypeStr;
    }

    public String getDescribeDateTime() {
        return describeDateTime;
    }

    public void setDescribeDateTime(String describeDateTime) {
        this.describeDateTime = describeDateTime;
    }

    public String getDescribeTitle() {
        return describeTitle;
    }

    public void setDescribeTitle(String describeTitle) {
        this.describeTitle = describeTitle;
    }

    public String getDescribeId() {
        return describeId;
    }

    public void setDescribeId(String describeId) {
        this.describeId = describeId;
    }

    public String getDescribeImage() {
        return describeImage;
    }

    public void setDescribeImage(String describeImage) {
        this.describeImage = describeImage;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityDateTime() {
        return activityDateTime;
    }

    public void setActivityDateTime(String activityDateTime) {
        this.activityDateTime = activityDateTime;
    }

    public String getActivityCombo() {
        return activityCombo;
    }

    public void setActivityCombo(String activityCombo) {
        this.activityCombo = activityCombo;
    }

    public String getActivityAMaxMoney() {
        return activityAMaxMoney;
    }

    public void setActivityAMaxMoney(String activityAMaxMoney) {
        this.activityAMaxMoney = activityAMaxMoney;
    }

    public String getActivityPrice() {
        return activityPrice;
    }

    public void setActivityPrice(String activityPrice) {
        this.activityPrice = activityPrice;
    }

    public String getActivityBRatio() {
        return activityBRatio;
    }

    public void setActivityBRatio(String activityBRatio) {
        this.activityBRatio = activityBRatio;
    }

    public String getActivityADelMoney() {
        return activityADelMoney;
    }

    public void setActivityADelMoney(String activityADelMoney) {
        this.activityADelMoney = activityADelMoney;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public List<ImageInfo> getAdvert() {
        return advert;
    }

    public void setAdvert(List<ImageInfo> advert) {
        this.advert = advert;
    }

    /**
     * Each element is itself a HomePageDataInfo, so the same getters, including the derived ones,
     * apply to the nested items.
     */
    public List<HomePageDataInfo> getHomePageDataInfoList() {
        return homePageDataInfoList;
    }

    public void setHomePageDataInfoList(List<HomePageDataInfo> homePageDataInfoList) {
        this.homePageDataInfoList = homePageDataInfoList;
    }

    public String getProductKeys() {
        return productKeys;
    }

    public void setProductKeys(String productKeys) {
        this.productKeys = productKeys;
    }

    /**
     * Builds a new list on each call: an empty ArrayList when the stored text is empty, otherwise
     * the fastjson parse of that text into FileImageInfo objects. Edits to the returned list are
     * not written back to the field, and malformed JSON makes fastjson throw rather than yield an
     * empty list.
     */
    public List<FileImageInfo> getProductImages() {
        List<FileImageInfo> productImagesList = new ArrayList<>();
        // This emptiness test uses self.androidbase.utils.StringUtils, not the imported project
        // StringUtils that the other getters call.
        if (!self.androidbase.utils.StringUtils.isEmpty(productImages)){
            productImagesList = JSON.parseArray(productImages,FileImageInfo.class);
        }
        return productImagesList;
    }

    /**
     * Takes the raw JSON text, while the getter returns parsed objects, so the setter and getter
     * deal in different types.
     */
    public void setProductImages(String productImages) {
        this.productImages = productImages;
    }

    public Object getProductBigImage() {
        return productBigImage;
    }

    public void setProductBigImage(Object productBigImage) {
        this.productBigImage = productBigImage;
    }

    public String getProductDateTime() {
        return productDateTime;
    }

    public void setProductDateTime(String productDateTime) {
        this.productDateTime = productDateTime;
    }

    public String getProductState() {
        return productState;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }

    /**
     * Uses the same empty-to-"0" fallback as getCommentGoodRatio; the value is not checked to be
     * numeric.
     */
    public String getProductOldPrice() {
        return StringUtils.isEmpty(productOldPrice) ? "0":productOldPrice;
    }

    public void setProductOldPrice(String productOldPrice) {
        this.productOldPrice = productOldPrice;
    }

    public String getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(String productDetails) {
        this.productDetails = productDetails;
    }

    public String getProductSubtitle() {
        return productSubtitle;
    }

    public void setProductSubtitle(String productSubtitle) {
        this.productSubtitle = productSubtitle;
    }

    public String getProductSmallImage() {
        return productSmallImage;
    }

    public void setProductSmallImage(String productSmallImage) {
        this.productSmallImage = productSmallImage;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Picks the shown price in order. An empty productPrice gives "0" even when activityPrice is
     * set; otherwise a non-empty activityPrice wins. Example: "99" with activity "79" gives "79",
     * "99" with no activity price gives "99", and an empty base price with activity "79" gives
     * "0".
     */
    public String getProductPrice() {
        if (StringUtils.isEmpty(productPrice)){
            return "0";
        }else if (!StringUtils.isEmpty(activityPrice)){
            return this.activityPrice;
        }else {
            return productPrice;
        }
    }

    /**
     * Stores the base price only; reading back through getProductPrice may return activityPrice
     * instead.
     */
    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
