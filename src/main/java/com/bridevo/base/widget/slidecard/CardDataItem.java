package com.bridevo.base.widget.slidecard;

import com.bridevo.base.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One card of the horn card stack: the users shown on it, and the ones the user ticked.
 * Serializable: HornActivity hands the card to HornSendMessageActivity under "horn_card_item".
 */
public class CardDataItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The users on this card, at most one page (9). */
    public List<User> userList;

    /** The users ticked on this card, in the order they were ticked. */
    public List<User> selectedUserList = new ArrayList<>();
}
