/*
 * Holds one cart line as text fields, with getters that turn missing or bad values into defaults
 * for display and arithmetic. Each field is stored exactly as set. getPriceDesc, getCarPrice,
 * getProductCount, getProductCoupon and getProductImages normalize only when read, so the stored
 * text keeps whatever was supplied while callers see "", "0", a label or a parsed list. isCheck is
 * the only boolean and starts false. toString prints the raw stored values, not the normalized
 * ones.
 */
package com.bravivio.sxdr.entity;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CartInfo implements Serializable {

    private String standardId;
    private String carId;
    /**
     * Raw JSON array text; getProductImages parses it on each call instead of caching a list.
     */
    private String productImages;
    private String productKeys;
    /**
     * Typed as Object, so whatever value is set is kept and returned without conversion;
     * productSmallImage is handled the same way.
     */
    private Object productBigImage;
    private String productDateTime;
    private String productState;
    private String productId;
    /**
     * Kept as text; getProductCount is the reader that guarantees a numeric string.
     */
    private String productCount;
    /**
     * A code string, not an amount: getProductCoupon turns it into a display label.
     */
    private String productCoupon;
    private String productOldPrice;
    private String userId;
    private String carDateTime;
    private String productDetails;
    private String productSubtitle;
    private Object productSmallImage;
    private String typeId;
    private String productPrice;
    private String productName;
    private String isSupport;
    private String carPrice;
    private String priceDesc;
    private String standardSubtitle;
    private String standardPrice;
    private String productToMoney;
    /**
     * Selection flag for this line; starts false for every new instance and changes only through
     * setCheck.
     */
    private boolean isCheck = false;

    public String getStandardPrice() {
        return standardPrice;
    }

    public void setStandardPrice(String standardPrice) {
        this.standardPrice = standardPrice;
    }

    public String getStandardSubtitle() {
        return standardSubtitle;
    }

    public void setStandardSubtitle(String standardSubtitle) {
        this.standardSubtitle = standardSubtitle;
    }

    public String getPriceDesc() {
        // Null or empty becomes "", so the result can be concatenated or shown without a null
        // check.
        return StringUtils.isEmpty(priceDesc) ? "" : priceDesc;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getCarPrice() {
        // Falls back to "0" when the value is empty or fails StringUtils.isNumeric, so a later
        // numeric parse of the result does not meet null; e.g. "abc" gives "0" while "25" is
        // returned unchanged.
        return StringUtils.isEmpty(carPrice) || !StringUtils.isNumeric(carPrice) ? "0" : carPrice;
    }

    public String getProductToMoney() {
        return productToMoney;
    }

    public void setProductToMoney(String productToMoney) {
        this.productToMoney = productToMoney;
    }

    public void setCarPrice(String carPrice) {
        this.carPrice = carPrice;
    }

    public String getIsSupport() {
        return isSupport;
    }

    public void setIsSupport(String isSupport) {
        this.isSupport = isSupport;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getStandardId() {
        return standardId;
    }

    public void setStandardId(String standardId) {
        this.standardId = standardId;
    }

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    /**
     * Builds a fresh list from the stored JSON text on every call, so changes to the returned list
     * do not alter productImages.
     */
    public List<FileImageInfo> getProductImages() {

        List<FileImageInfo> list = new ArrayList<FileImageInfo>();
        // Empty text yields the new empty list rather than a parse attempt. This check uses the
        // StringUtils from self.androidbase.utils, not the com.bravivio.sxdr.util version used
        // elsewhere in the class.
        if (self.androidbase.utils.StringUtils.isEmpty(productImages)) {
            return list;
        } else {
            // Writes the raw JSON to the debug log under tag "STAG" before parsing it.
            Log.d("STAG", "AAAA" + productImages);
            // fastjson maps each array element to a FileImageInfo.
            return JSON.parseArray(productImages, FileImageInfo.class);
        }
    }


    /**
     * Takes the JSON text, not a list, so a caller holding parsed images must serialize them back
     * before storing.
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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Same rule as getCarPrice written as nested checks: null or empty gives "0", a value
     * StringUtils.isNumeric rejects gives "0", otherwise the stored text; e.g. "3" stays "3" and
     * "x" becomes "0".
     */
    public String getProductCount() {
        if (StringUtils.isEmpty(productCount)) {
            return "0";
        } else {
            if (!StringUtils.isNumeric(productCount)) {
                return "0";
            } else {
                return productCount;
            }
        }

    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getProductCoupon() {
        // Code "0" maps to the label "可用券"; "1" and every other value, including null, map to
        // "不可用券", so the last two branches return the same text. Calling equals on the literal
        // keeps a null code from throwing.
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

    public String getProductOldPrice() {
        return productOldPrice;
    }

    public void setProductOldPrice(String productOldPrice) {
        this.productOldPrice = productOldPrice;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCarDateTime() {
        return carDateTime;
    }

    public void setCarDateTime(String carDateTime) {
        this.carDateTime = carDateTime;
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

    public Object getProductSmallImage() {
        return productSmallImage;
    }

    public void setProductSmallImage(Object productSmallImage) {
        this.productSmallImage = productSmallImage;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public String toString() {
        // Prints the stored fields, not getter results: with productCount null this shows
        // productCount='null' while getProductCount returns "0", and productImages appears as its
        // JSON text.
        return "CartInfo{" +
                "standardId='" + standardId + '\'' +
                ", carId='" + carId + '\'' +
                ", productImages='" + productImages + '\'' +
                ", productKeys='" + productKeys + '\'' +
                ", productBigImage=" + productBigImage +
                ", productDateTime='" + productDateTime + '\'' +
                ", productState='" + productState + '\'' +
                ", productId='" + productId + '\'' +
                ", productCount='" + productCount + '\'' +
                ", productCoupon='" + productCoupon + '\'' +
                ", productOldPrice='" + productOldPrice + '\'' +
                ", userId='" + userId + '\'' +
                ", carDateTime='" + carDateTime + '\'' +
                ", productDetails='" + productDetails + '\'' +
                ", productSubtitle='" + productSubtitle + '\'' +
                ", productSmallImage=" + productSmallImage +
                ", typeId='" + typeId + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", productName='" + productName + '\'' +
                ", isSupport='" + isSupport + '\'' +
                ", carPrice='" + carPrice + '\'' +
                ", priceDesc='" + priceDesc + '\'' +
                ", standardSubtitle='" + standardSubtitle + '\'' +
                ", standardPrice='" + standardPrice + '\'' +
                ", productToMoney='" + productToMoney + '\'' +
                ", isCheck=" + isCheck +
                '}';
    }


}
