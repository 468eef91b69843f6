/*
 * Holds one product's fields as strings in a Serializable bean and normalizes them on read. The
 * count and ratio getters return "0" for null or empty values, and the old-price getter also
 * returns "0" for unusable ones. The price getter prefers a non-empty activity price, the coupon
 * getter turns a code into a display label, and the image getter parses a stored JSON array into
 * FileImageInfo objects. Setters store raw values unchanged, so normalization happens on every
 * get.
 */
package com.bravivio.androidhxbase.entitiy;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ProductInfo implements Serializable {
    /**
     * 商品ID
     */
    private String productId;
    /**
     * productName : #productName#
     * 商品名
     */
    private String productName;
    /**
     * productSubtitle : #productSubtitle#
     * 商品副标题
     */
    private String productSubtitle;
    /**
     * productPrice : #productPrice#
     * 商品售价
     */
    private String productPrice;
    /**
     * productKeys : #productKeys#
     * 商品关键字
     */
    private String productKeys;
    /**
     * productDetails : #productDetails#
     * 商品详细信息
     */
    private String productDetails;
    /**
     * productDateTime : #productDateTime#
     * 发布时间
     */
    private String productDateTime;
    /**
     * productState : #productState#
     * 上下架状态
     */
    private String productState;
    /**
     * productBigImage : #productBigImage#
     * 大图
     */
    private String productBigImage;
    /**
     * productImages : #productImages#
     * 产品相册
     */
    private String productImages;
    /**
     * productSmallImage: #productSmallImage#
     * 缩略图
     **/
    private String productSmallImage;

    /**
     * Stored raw; getProductCount maps null or empty to "0".
     */
    private String productCount;

    /**
     * Kept as given; no getter here derives anything from it.
     */
    private String json;
    private String commentCount;
    private String productCoupon;
    private String productAddress;
    private String productMonthCount;
    /**
     * Nested products of the same type; they are serialized along with this object because the
     * class is Serializable.
     */
    private List<ProductInfo> likeProducts;
    private String commentGoodRatio;//好评率
    /**
     * 商品活动价格,非空时取代售价
     */
    private String activityPrice;

    private String productOldPrice; //商品最新原价

    private String typeId; //商品所在分类

    public ProductInfo(){}

    public String getActivityPrice() {
        return activityPrice;
    }

    public void setActivityPrice(String activityPrice) {
        this.activityPrice = activityPrice;
    }

    public String getCommentGoodRatio() {
        // commons-lang3 isNotEmpty is false for both null and "", so either yields "0"; any other
        // text, even non-numeric, is passed through.
        return StringUtils.isNotEmpty(commentGoodRatio)?commentGoodRatio:"0";
    }

    public void setCommentGoodRatio(String commentGoodRatio) {
        this.commentGoodRatio = commentGoodRatio;
    }

    public List<ProductInfo> getLikeProducts() {
        return likeProducts;
    }

    public void setLikeProducts(List<ProductInfo> likeProducts) {
        this.likeProducts = likeProducts;
    }

    public String getProductMonthCount() {
        return StringUtils.isEmpty(productMonthCount) ? "0" : productMonthCount;
    }

    public void setProductMonthCount(String productMonthCount) {
        this.productMonthCount = productMonthCount;
    }

    public String getProductAddress() {
        return productAddress;
    }

    public void setProductAddress(String productAddress) {
        this.productAddress = productAddress;
    }

    public String getProductCoupon() {
        // Code "0" gives 可用券 (coupon usable); "1", null and any other value give 不可用券 (not
        // usable), so unknown codes read as not usable.
        if ("0".equals(productCoupon)) {
            return "可用券";
        } else if ("1".equals(productCoupon)) {
            return "不可用券";
        } else {
            return "不可用券";
        }
    }

    public void setProductCoupon(String productCoupon) {
        this.productCoupon = productCoupon;
    }

    public String getCommentCount() {
        // A null or empty comment count reads as "0".
        return StringUtils.isEmpty(commentCount) ? "0" : commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getProductCount() {
        return StringUtils.isEmpty(productCount) ? "0" : productCount;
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

    public List<FileImageInfo> getProductImages() {
        // A new list is built on each call. It is empty when the stored string is null or empty;
        // otherwise fastjson parses the stored JSON array and throws on malformed text. Edits to
        // the returned list never change the stored string.
        List<FileImageInfo> fileImageInfoList = new ArrayList<>();
        if (!StringUtils.isEmpty(productImages)) {
            return  JSON.parseArray(productImages, FileImageInfo.class);
        }
        return fileImageInfoList;
    }

    /**
     * Takes the raw JSON array text that getProductImages parses.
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

    public String getProductOldPrice() {
        // Example: "12.5" is returned as is, while "", null or "abc" all give "0", so the result
        // is always parsable as a number.
        return StringUtils.isEmpty(productOldPrice) ? "0" :NumberUtils.isParsable(productOldPrice)?productOldPrice:"0";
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
     * An empty productPrice takes precedence and gives "0"; otherwise a non-empty activityPrice
     * replaces it. Example: price "99" with activity "79" gives "79"; price "" with activity "79"
     * gives "0"; price "99" with activity null gives "99".
     */
    public String getProductPrice() {

        if (StringUtils.isEmpty(productPrice)) {
            return "0";
        }
        if (!StringUtils.isEmpty(activityPrice)) {
            return activityPrice;
        }
        return productPrice;
    }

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
