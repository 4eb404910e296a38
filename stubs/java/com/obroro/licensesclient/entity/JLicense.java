/*
 * STAND-IN for the maker's licence client: a granted licence. The stand-in never grants one.
 */
package com.obroro.licensesclient.entity;

public class JLicense {

    private Integer quantity;

    public Integer getQuantity() {
        return quantity;
    }
}
