/*
 * Plain data holder for one card record with package-private fields and public getters and
 * setters. The no-argument constructor leaves every field at its default: 0 for ID and null for
 * every String. Status and Price are set only through their setters, never by a constructor.
 */
package com.elrefen.roshan.roshanlivetv.DataBase;

public class Cards {
    /**
     * ID is an int, so an unset card reads 0. Every other field is kept as a String, including
     * Number, Cvc, Date and Price, so no format or range is checked here.
     */
    int ID;
    String Status;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    String Name;
    String Number;
    String Cvc;
    String Date;
    String Price;
    String Token;

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }


    public Cards() {
    }

    /**
     * Fills only ID and Name. Number, Cvc, Date, Token, Status and Price stay null until set.
     */
    public Cards(int id, String name) {
        this.ID = id;
        this.Name = name;
    }

    // constructor
    public Cards(String keyname, String keynumber, String keycvc, String date, String token) {
        // The five-argument constructor copies its arguments in order into Name, Number, Cvc, Date
        // and Token. It leaves ID at 0, and Status and Price at null.
        this.Name = keyname;
        this.Number = keynumber;
        this.Cvc = keycvc;
        this.Date = date;
        this.Token = token;
    }


    public int getID() {
        return this.ID;
    }


    public void setID(int id) {
        this.ID = id;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getNumber() {
        return this.Number;
    }

    public void setNumber(String number) {
        this.Number = number;
    }

    public String getCvc() {
        return this.Cvc;
    }

    public void setCvc(String cvc) {
        this.Cvc = cvc;
    }

    public String getDate() {
        return this.Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public String getToken() {
        return this.Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }
}
