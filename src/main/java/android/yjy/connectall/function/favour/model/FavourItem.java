/*
 * One row of the favour list: the header constructor sets TYPE_HEADER with a key and a contact
 * list, and the contact constructor sets TYPE_CONTACT with one contact, leaving the other kind's
 * fields null.
 */
package android.yjy.connectall.function.favour.model;

import android.yjy.connectall.bean.Contact;

import java.util.List;

public class FavourItem {
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_CONTACT = 2;

	public int type;
	public String key;//取出相识列表的头
	private List<Contact> mRelations;
	public Contact contact;

	public FavourItem(String key, List<Contact> relations) {
		type = TYPE_HEADER;
		this.key = key;
		this.mRelations = relations;
	}

	public List<Contact> getmRelations() {
		return mRelations;
	}

	public FavourItem(Contact favourites) {
		type = TYPE_CONTACT;
		this.contact = favourites;
	}
}
