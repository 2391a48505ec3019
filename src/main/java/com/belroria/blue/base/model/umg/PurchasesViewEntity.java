/*
 * Plain data holder for one purchase record: the user, the device and app build it came from, the
 * store item, base plan and offer bought, the store's raw result and a country code. It has public
 * fields, bean-style accessors and value equality. Gson can fill it from JSON through the
 * no-argument constructor, matching JSON keys to field names except for countryCode.
 */
package com.belroria.blue.base.model.umg;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class PurchasesViewEntity {

    /**
     * Primitive, so a record with no id reads as 0 and matches any other record whose id is also
     * unset; every other field is boxed or a String and may be null.
     */
    public int id;
    public Long uid;
    public String email;
    public Integer build;
    public String ver;
    public Integer dType;
    public String brand;
    public String purchaseItemId;
    public String basePlanId;
    public String offerId;
    public String origStoreResult;
    /**
     * Maps this field to the JSON key country_code; the other fields use their Java names as keys
     * unless the Gson instance sets a naming policy.
     */
    @SerializedName("country_code")
    public String countryCode;

    /**
     * Gives Gson and other reflective code an empty instance to create before it sets the fields
     * one by one.
     */
    public PurchasesViewEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(final Long uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public Integer getBuild() {
        return build;
    }

    public void setBuild(final Integer build) {
        this.build = build;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(final String ver) {
        this.ver = ver;
    }

    public Integer getdType() {
        return dType;
    }

    public void setdType(final Integer dType) {
        this.dType = dType;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(final String brand) {
        this.brand = brand;
    }

    public String getPurchaseItemId() {
        return purchaseItemId;
    }

    public void setPurchaseItemId(final String purchaseItemId) {
        this.purchaseItemId = purchaseItemId;
    }

    public String getBasePlanId() {
        return basePlanId;
    }

    public void setBasePlanId(final String basePlanId) {
        this.basePlanId = basePlanId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(final String offerId) {
        this.offerId = offerId;
    }

    public String getOrigStoreResult() {
        return origStoreResult;
    }

    public void setOrigStoreResult(final String origStoreResult) {
        this.origStoreResult = origStoreResult;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Hashes the same twelve fields that equals compares, so equal objects always get equal
     * hashes; the order differs from equals, but the contract only needs the same set of fields.
     * Because the fields are mutable, changing one while the object sits in a HashSet or is a
     * HashMap key leaves it under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, uid, email, build, ver, dType, brand, purchaseItemId, origStoreResult, basePlanId, offerId, countryCode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a PurchasesViewEntity, even with matching fields.
        if (o == null || PurchasesViewEntity.class != o.getClass()) return false;
        PurchasesViewEntity that = (PurchasesViewEntity) o;
        // Objects.equals treats two nulls as equal, so two records that both lack, say, an email
        // still match on that field.
        return id == that.id &&
                Objects.equals(uid, that.uid) &&
                Objects.equals(email, that.email) &&
                Objects.equals(build, that.build) &&
                Objects.equals(ver, that.ver) &&
                Objects.equals(dType, that.dType) &&
                Objects.equals(brand, that.brand) &&
                Objects.equals(purchaseItemId, that.purchaseItemId) &&
                Objects.equals(basePlanId, that.basePlanId) &&
                Objects.equals(offerId, that.offerId) &&
                Objects.equals(origStoreResult, that.origStoreResult) &&
                Objects.equals(countryCode, that.countryCode);
    }
}
