/*
 * Holds one product as bound from server JSON: price, stock, sales, comment, postage and
 * specification data, plus nested lists of specifications, recent comments and similar products.
 * Many getters turn empty values into display defaults such as "0", a placeholder origin text or a
 * coupon label, so a getter does not always return what was set. getProductPrice picks the
 * activity price over the base price, and getProductImages parses a stored JSON string into
 * FileImageInfo objects on each call. toString prints every field, including the nested lists.
 */
package com.bravivio.sxdr.entity;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductInfo implements Serializable {
    private String productImages; //大图
    private String productKeys; //关键字
    private String productBigImage;// 大图
    private String productState;//状态
    private String productDateTime;//时间
    private String productId;//商品id
    private String productDetails;//商品详情
    private String productOldPrice;//商品原价
    private String productSubtitle;//商品副标题：
    private String productSmallImage;//商品主图
    private String productName; //商品名称
    private String productPrice; //商品价格
    private String typeId; //商品分类id
    private String productCount;//商品数量
    private String commentCount;//商品评论数量
    private String productCoupon;  //是否不可用券
    private String productAddress;//产地
    private String productMonthCount;//月销量
    private String commentGoodRatio;//好评率
    private String activityPrice;//双减活动价格
    private String productPostage;//邮费
    private String productToMoney;//得到的钱数
    private String standardSubtitle;//产品正式的一個标题
    private String standardPrice;//产品正式的一個价格
    private String standardId;//产品正式的一個id
    public String getStandardId() {
        return standardId;
    }

    public void setStandardId(String standardId) {
        this.standardId = standardId;
    }

    public String getStandardSubtitle() {
        return standardSubtitle;
    }

    public void setStandardSubtitle(String standardSubtitle) {
        this.standardSubtitle = standardSubtitle;
    }

    public String getStandardPrice() {
        return standardPrice;
    }

    public void setStandardPrice(String standardPrice) {
        this.standardPrice = standardPrice;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so the output shows raw stored values, such as a null
        // productCount rather than the "0" its getter returns. Each ProductInfo in likeProducts is
        // printed through this same method.
        return "ProductInfo{" +
                "standardId='" + standardId + '\'' +
                ", standardSubtitle='" + standardSubtitle + '\'' +
                ", standardPrice='" + standardPrice + '\'' +
                ", productImages='" + productImages + '\'' +
                ", productKeys='" + productKeys + '\'' +
                ", productBigImage='" + productBigImage + '\'' +
                ", productState='" + productState + '\'' +
                ", productDateTime='" + productDateTime + '\'' +
                ", productId='" + productId + '\'' +
                ", productDetails='" + productDetails + '\'' +
                ", productOldPrice='" + productOldPrice + '\'' +
                ", productSubtitle='" + productSubtitle + '\'' +
                ", productSmallImage='" + productSmallImage + '\'' +
                ", productName='" + productName + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", typeId='" + typeId + '\'' +
                ", productCount='" + productCount + '\'' +
                ", commentCount='" + commentCount + '\'' +
                ", productCoupon='" + productCoupon + '\'' +
                ", productAddress='" + productAddress + '\'' +
                ", productMonthCount='" + productMonthCount + '\'' +
                ", commentGoodRatio='" + commentGoodRatio + '\'' +
                ", activityPrice='" + activityPrice + '\'' +
                ", productPostage='" + productPostage + '\'' +
                ", productToMoney='" + productToMoney + '\'' +
                ", standards=" + standards +
                ", newComment=" + newComment +
                ", likeProducts=" + likeProducts +
                ", json='" + json + '\'' +
                '}';
    }

    public String getProductToMoney() {
        return productToMoney;
    }

    public void setProductToMoney(String productToMoney) {
        this.productToMoney = productToMoney;
    }

    public List<StandardInfo> getStandards() {
        return standards;
    }

    public void setStandards(List<StandardInfo> standards) {
        this.standards = standards;
    }

    private List<StandardInfo> standards;
    public String getProductPostage() {
        return productPostage;
    }

    public void setProductPostage(String productPostage) {
        this.productPostage = productPostage;
    }

    public String getActivityPrice() {
        return activityPrice;
    }

    public void setActivityPrice(String activityPrice) {
        this.activityPrice = activityPrice;
    }


    /**
     * Returns "0" for an empty ratio, as HomePageDataInfo does, without checking the format.
     */
    public String getCommentGoodRatio() {
        return StringUtils.isEmpty(commentGoodRatio)? "0":commentGoodRatio;
    }

    public void setCommentGoodRatio(String commentGoodRatio) {
        this.commentGoodRatio = commentGoodRatio;
    }

    private List<ProductInfo> likeProducts;//相似的推荐
    private List<GoodCommmentInfo> newComment;//最新评论
    /**
     * Kept as a raw string and returned as set; nothing in this class parses it.
     */
    private String json; //订单信息字段集合

    public List<ProductInfo> getLikeProducts() {
        return likeProducts;
    }

    public void setLikeProducts(List<ProductInfo> likeProducts) {
        this.likeProducts = likeProducts;
    }

    public List<GoodCommmentInfo> getNewComment() {
        return newComment;
    }

    public void setNewComment(List<GoodCommmentInfo> newComment) {
        this.newComment = newComment;
    }

    /**
     * Defaults an empty monthly count to "0"; as with the other count getters, the stored field
     * stays unchanged.
     */
    public String getProductMonthCount() {
        return StringUtils.isEmpty(productMonthCount)? "0":productMonthCount;
    }

    public void setProductMonthCount(String productMonthCount) {
        this.productMonthCount = productMonthCount;
    }

    /**
     * Returns a fixed placeholder text when the origin is empty, so callers get display text
     * instead of the empty value.
     */
    public String getProductAddress() {
        return StringUtils.isEmpty(productAddress)?"暂无产地":productAddress ;
    }

    public void setProductAddress(String productAddress) {
        this.productAddress = productAddress;
    }

    /**
     * Maps the stored flag to a label. Exactly "0" gives the usable-coupon text, and every other
     * value, including "1", null and unexpected codes, gives the not-usable text. Example: "0"
     * gives 可用券 and "2" gives 不可用券. The raw flag is never returned by this getter.
     */
    public String getProductCoupon() {

            return "0".equals(productCoupon) ? "可用券" : "1".equals(productCoupon)?"不可用券":"不可用券";

    }

    public void setProductCoupon(String productCoupon) {
        this.productCoupon = productCoupon;
    }

    public String getCommentCount() {
        return StringUtils.isEmpty(commentCount) ? "0":commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Empty stock counts read as "0"; any other stored value is returned unchanged.
     */
    public String getProductCount() {
        return StringUtils.isEmpty(productCount)? "0":productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Returns a new empty list for empty text, otherwise a fresh fastjson parse into FileImageInfo
     * objects. The result is not cached, so each call parses again and edits to the list are lost.
     * Malformed JSON makes fastjson throw rather than fall back to the empty list.
     */
    public List<FileImageInfo> getProductImages() {
        List<FileImageInfo> fileImageInfoList = new ArrayList<>();
        if (StringUtils.isEmpty(productImages)){
            return fileImageInfoList;
        }else {
            return JSON.parseArray(productImages,FileImageInfo.class);
        }
    }

    /**
     * Expects the JSON array text that getProductImages parses, so the getter and setter deal in
     * different types.
     */
    public void setProductImages(String productImages) {
        this.productImages = productImages;
    }

    public String getProductKeys() {
        return productKeys;
    }

    public void setProductKeys(String productKeys) {
        this.productKeys = productKeys;
    }

    public String getProductBigImage() {
        return productBigImage;
    }

    public void setProductBigImage(String productBigImage) {
        this.productBigImage = productBigImage;
    }

    public String getProductState() {
        return productState;
    }

    public void setProductState(String productState) {
        this.productState = productState;
    }

    public String getProductDateTime() {
        return productDateTime;
    }

    public void setProductDateTime(String productDateTime) {
        this.productDateTime = productDateTime;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(String productDetails) {
        this.productDetails = productDetails;
    }

    /**
     * Returns the stored original price only when it is non-empty and StringUtils.isNumeric
     * accepts it; any other value yields "0". Whether a decimal such as "12.50" passes depends on
     * that utility's rules.
     */
    public String getProductOldPrice() {
      return  (!StringUtils.isEmpty(productOldPrice)&&StringUtils.isNumeric(productOldPrice)) ? productOldPrice :"0";

    }

    public void setProductOldPrice(String productOldPrice) {
        this.productOldPrice = productOldPrice;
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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Follows the same order as HomePageDataInfo.getProductPrice. An empty base price gives "0"
     * even when an activity price is present; otherwise a non-empty activityPrice replaces
     * productPrice. Example: base "50" with activity "45" gives "45".
     */
    public String getProductPrice() {
        if (StringUtils.isEmpty(productPrice)){
            return "0";
        }else if (!StringUtils.isEmpty(activityPrice)){
            return activityPrice;
        }else {
            return productPrice;
        }
    }

    /**
     * Sets the base price only; getProductPrice may still return activityPrice.
     */
    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
