/*
 * Holds one news entry and serializes it with DataWriter. It writes the fixed fields first, then
 * each image as a presence flag plus its ImageRef, then a counted list of actions, then the read
 * flag.
 */
package com.jalrorel.sdk.android;

import java.io.IOException;

/** A news entry as NewsLoader parses, caches and marks it. */
public class NewsItem {
	public int id;
	public String date;
	public String title;
	public String description;
	public ImageRef image;
	public ImageRef banner;
	public NewsAction[] actions;
	public boolean read;

	public NewsItem() {
	}

	public NewsItem( int id, String date, String title, String description, ImageRef image, ImageRef banner,
			NewsAction[] actions, boolean read ) {
		this.id = id;
		this.date = date;
		this.title = title;
		this.description = description;
		this.image = image;
		this.banner = banner;
		this.actions = actions;
		this.read = read;
	}

	/** Writes the item in the order NewsLoader.loadItems reads it. */
	public void writeTo( DataWriter w ) throws IOException {
		w.writeInt( id );
		w.writeString( date );
		w.writeString( title );
		w.writeString( description );
		writeImage( w, image );
		writeImage( w, banner );
		// A null actions array is written as count 0 and the loop guard skips it, so null and
		// empty arrays write the same bytes.
		w.writeInt( actions == null ? 0 : actions.length );
		for( int i = 0; actions != null && i < actions.length; i++ ) {
			w.writeString( actions[ i ].label );
			writeImage( w, actions[ i ].image );
			w.writeString( actions[ i ].action );
			w.writeString( actions[ i ].type );
		}
		w.writeBoolean( read );
	}

	private static void writeImage( DataWriter w, ImageRef image ) throws IOException {
		// The flag says whether an ImageRef follows; a null image writes only false.
		w.writeBoolean( image != null );
		if( image != null )
			image.writeTo( w );
	}
}
