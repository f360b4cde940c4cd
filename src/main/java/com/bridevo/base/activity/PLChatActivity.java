/*
 * Chat screen that takes all of its behaviour unchanged from ChatActivity.
 */
package com.bridevo.base.activity;

public class PLChatActivity extends ChatActivity {
}
