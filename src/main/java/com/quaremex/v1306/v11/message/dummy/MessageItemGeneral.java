/*
 * Collects MessageItem records in two static collections that every caller shares. createRealItems
 * wraps its arguments in a MessageItem through createRealItem, and addItem then appends it to
 * ITEMS in arrival order and indexes it by id in ITEM_MAP. The instance side is separate: it only
 * stores an id, wo_id and message triple through its constructor and accessors.
 */
package com.quaremex.v1306.v11.message.dummy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the message items added through {@link #createRealItems}, as a list and by ID.
 */
public class MessageItemGeneral {

    /**
     * The items in the order they were added.
     */
    public static final List<MessageItem> ITEMS = new ArrayList<MessageItem>();

    /**
     * The items by ID.
     */
    public static final Map<String, MessageItem> ITEM_MAP = new HashMap<String, MessageItem>();

    private static final int COUNT = 25;

	/**
	 * The position-based mapping puts wo_id2 into content, messager2 into user_name and code2 into
	 * module_code; the int argument does not reach the item.
	 */
	public static void createRealItems(int i, String id2, String wo_id2,
			String messager2, String code2) {
		addItem(createRealItem(i, id2, wo_id2,messager2,code2));
		
	}
	
	String id;
	String wo_id;
	String message;
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getWo_id() {
		return wo_id;
	}

	public void setWo_id(String wo_id) {
		this.wo_id = wo_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public MessageItemGeneral(String id2, String wo_id2, String message2) {
		this.id = id2;
		this.wo_id = wo_id2;
		this.message = message2;
	}

	/**
	 * ITEMS and ITEM_MAP can diverge: adding a second item with an existing id grows the list to
	 * two entries but replaces the map entry.
	 */
	private static void addItem(MessageItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    private static MessageItem createDummyItem(int position) {
        return null;
    }

    private static MessageItem createRealItem(int position, String idw, String wo_id2, String messager2, String code2) {
        return new MessageItem(idw, wo_id2,messager2, code2 );
    }
    
    private static String makeDetails(int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(position);
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }

    /**
     * A single message item.
     */
    public static class MessageItem {
        public final String id;
        public final String content;
        public final String module_code;
        public final String user_name;

        public MessageItem(String id, String content,String user_name,  String module_code) {
            this.id = id;
            this.content = content;
            this.module_code = module_code;
            this.user_name = user_name;
        }

        /**
         * List adapters that call toString show the content field, which holds the wo_id2
         * argument.
         */
        @Override
        public String toString() {
            return content;
        }
    }
}
