/*
 * Plain data holder for one row of the Users table; there is no behaviour here beyond storing
 * values. The seven-argument constructor fills every field except id, which stays 0 until setId is
 * called. Only the (int, String, byte[]) constructor sets id and name. type, phone and fb_id can
 * be set but have no getter, so outside code reads them only through the package-private fields.
 */
package com.elrefen.roshan.roshanlivetv.DataBase;

/**
 * Holds one row of the Users table. DataBaseHandler reads the fields directly; email is stored in
 * the inuse column and fb_id in lastid.
 */
public class Users {
    /**
     * Stays 0 for a new user. Rows read back through getAllUsers carry the id that getUser looks
     * up, as DataBaseHandlerTest relies on.
     */
    int id;
    String type;
    /**
     * The server's user id as a string. In the tests, User_ID "7" is sent as user_id=7 in like
     * requests.
     */
    String User_ID;
    String name;
    String email;
    String phone;
    /**
     * In HomeActivityTest this value reaches the player as its code extra.
     */
    String token;
    String fb_id;

    public Users() {
    }

    public Users(int id, String name, byte[] image) {
        this.id = id;
        this.name = name;
    }

    public Users(String type, String User_ID, String name, String email, String phone, String token, String fb_id) {
        this.type = type;
        this.User_ID = User_ID;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.token = token;
        this.fb_id = fb_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser_ID() {
        return User_ID;
    }

    public void setUser_ID(String user_ID) {
        User_ID = user_ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }
}
