/*
 * Holds a gateway account's mail and password, stored as rows of the UserGateway table through
 * xUtils annotations and passed between components as a Parcel. The timestamp is set when an
 * account is built from mail and password, and refreshed by update(). The login flag lives only in
 * memory and in parcels, never in the table.
 */
package com.lannedex.mesh.ble.bean.gateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = UserGateway.TABLE_USER_GATEWAY)
public class UserGateway implements Parcelable {
    public static final String TABLE_USER_GATEWAY = "UserGateway";
    public static final String COLUMN_USER_MAIL = "mail";
    public static final String COLUMN_USER_PASSWORD = "password";
    public static final String COLUMN_USER_TIMESTAMP = "timestamp";
    /**
     * Mail is the table's id column, so each stored account needs a distinct mail.
     */
    @Id
    @Column(column = COLUMN_USER_MAIL)
    private String mail;
    @Column(column = COLUMN_USER_PASSWORD)
    private String pwd;
    @Column(column = COLUMN_USER_TIMESTAMP)
    private long timestamp = 0;
    /**
     * Transient keeps login out of the table, so a row read back starts as false; it is still
     * written to parcels.
     */
    @Transient
    private boolean login = false;
    /**
     * Leaves mail and password null and timestamp at 0.
     */
    public UserGateway() {

    }
    public UserGateway(String mail, String pwd) {
        this.mail = mail;
        this.pwd = pwd;
        this.timestamp = System.currentTimeMillis();
    }
    /**
     * Reads mail, password, timestamp and login in the same order writeToParcel writes them.
     */
    protected UserGateway(Parcel in) {
        mail = in.readString();
        pwd = in.readString();
        timestamp = in.readLong();
        login = in.readByte() != 0;
    }

    public static final Creator<UserGateway> CREATOR = new Creator<UserGateway>() {
        @Override
        public UserGateway createFromParcel(Parcel in) {
            return new UserGateway(in);
        }

        @Override
        public UserGateway[] newArray(int size) {
            return new UserGateway[size];
        }
    };

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
    /**
     * Sets the timestamp to the current wall-clock time in milliseconds.
     */
    public void update(){
        timestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor; login travels as one byte, 1 for
        // true and 0 for false.
        dest.writeString(mail);
        dest.writeString(pwd);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (login ? 1 : 0));
    }

}
