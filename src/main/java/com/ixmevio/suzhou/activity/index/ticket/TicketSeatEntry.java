/*
 * Holds one seat as text set through setters and read through getters, so every numeric value,
 * price included, is a String that the caller must parse.
 */
package com.ixmevio.suzhou.activity.index.ticket;

import com.ixmevio.suzhou.activity.EntryBean;

/**
 * One seat of a ticket area (ticket/selectSeat), filled field by field from JSON. row and column
 * are the 1-based index_row and index_column; status "0" is free, "1" sold.
 */
public class TicketSeatEntry extends EntryBean {

    private String price;
    /**
     * Kept as text, so a check must compare String values, not ints.
     */
    private String status;
    private String column;
    private String row;
    private String seatId;
    private String seats;
    /**
     * The index pair is also text, so seat-grid code must parse it before using it as a position.
     */
    private String index_column;
    private String index_row;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getSeatId() {
        return seatId;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public void setSeats(String seats) {
        this.seats = seats;
    }

    public String getIndex_column() {
        return index_column;
    }

    public void setIndex_column(String index_column) {
        this.index_column = index_column;
    }

    public String getIndex_row() {
        return index_row;
    }

    public void setIndex_row(String index_row) {
        this.index_row = index_row;
    }
}
