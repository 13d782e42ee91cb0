/*
 * A coupon bean that can also travel in an Android Parcel, for example in an Intent extra. Its
 * twelve fields are written and read back in one fixed order: pid, status, useStatus, imageBg,
 * companyLogo, name, require, price, company, validate, useDes, code. Adding, removing or
 * reordering a field means changing the Parcel constructor and writeToParcel the same way, or
 * every later value lands in the wrong field.
 */
package com.rallerel.mglive.data.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coupon of the user: status 0 valid / 1 expired, useStatus 0 unused / 1 used; imageBg is the
 * card colour (#RRGGBB), validate the validity text, code the coupon code.
 */
public class UserCardData implements Parcelable {
    private String pid;
    private int status;
    private int useStatus;
    private String imageBg;
    private String companyLogo;
    private String name;
    private String require;
    /**
     * A String, so the price is shown as received and nothing here does arithmetic on it.
     */
    private String price;
    private String company;
    private String validate;
    private String useDes;
    private String code;

    /**
     * No-arg constructor for building a card through the setters; all fields then start null or 0.
     */
    public UserCardData() {
    }

    /**
     * Must read in exactly the order that writeToParcel writes: ten strings around two ints,
     * status and useStatus in second and third place. Reading an int where a string was written
     * moves every later field out of place.
     */
    protected UserCardData(Parcel in) {
        pid = in.readString();
        status = in.readInt();
        useStatus = in.readInt();
        imageBg = in.readString();
        companyLogo = in.readString();
        name = in.readString();
        require = in.readString();
        price = in.readString();
        company = in.readString();
        validate = in.readString();
        useDes = in.readString();
        code = in.readString();
    }

    /**
     * flags are ignored, because every field is a String or an int and is written by value. A null
     * String is written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pid);
        dest.writeInt(status);
        dest.writeInt(useStatus);
        dest.writeString(imageBg);
        dest.writeString(companyLogo);
        dest.writeString(name);
        dest.writeString(require);
        dest.writeString(price);
        dest.writeString(company);
        dest.writeString(validate);
        dest.writeString(useDes);
        dest.writeString(code);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild cards, both one at a time through the
     * Parcel constructor and as arrays sized by the caller.
     */
    public static final Creator<UserCardData> CREATOR = new Creator<UserCardData>() {
        @Override
        public UserCardData createFromParcel(Parcel in) {
            return new UserCardData(in);
        }

        @Override
        public UserCardData[] newArray(int size) {
            return new UserCardData[size];
        }
    };

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(int useStatus) {
        this.useStatus = useStatus;
    }

    public String getImageBg() {
        return imageBg;
    }

    public void setImageBg(String imageBg) {
        this.imageBg = imageBg;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRequire() {
        return require;
    }

    public void setRequire(String require) {
        this.require = require;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getValidate() {
        return validate;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }

    public String getUseDes() {
        return useDes;
    }

    public void setUseDes(String useDes) {
        this.useDes = useDes;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
