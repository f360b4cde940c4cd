/*
 * Holds a list of privilege ids and renders them as one comma-joined string.
 */
package com.bridevo.base.model;

import com.c.a.a.e.n;

import java.util.List;

public class UserPower {
    @n
    private List<String> privilege_id ;

    public List<String> getPrivilege_id() {
        return privilege_id;
    }

    public void setPrivilege_id(List<String> privilege_id) {
        this.privilege_id = privilege_id;
    }

    /**
     * Appends each id followed by a comma. For example, ["3","7"] gives "3,7," and an empty list
     * gives "".
     */
    @Override
    public String toString() {
        String str = "";
        for ( String id :privilege_id ){
            str += id + ",";
        }
        return str;
    }
}
