package com.jalrorel.sdk.android;

import java.io.IOException;

/** A news image: its URL, size and cache name. */
public class ImageRef {
	public String url;
	public int w;
	public int h;
	public String cache;

	public ImageRef( String url, int w, int h, String cache ) {
		this.url = url;
		this.w = w;
		this.h = h;
		this.cache = cache;
	}

	public static ImageRef read( DataReader r ) throws IOException {
		return new ImageRef( r.readString(), r.readInt(), r.readInt(), r.readString() );
	}

	/** Writes what read reads. */
	public void writeTo( DataWriter out ) throws IOException {
		out.writeString( url );
		out.writeInt( w );
		out.writeInt( h );
		out.writeString( cache );
	}
}
