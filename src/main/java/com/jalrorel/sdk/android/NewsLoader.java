/*
 * Keeps a cached news list for each of two slots, stored per slot and server URL, and refreshes it
 * on one background worker thread. The static refreshServerUrls and checkSlots run on their
 * caller's thread: they react to a changed server URL, a pending refresh or changed stats by
 * passing load or mark-read requests to enqueue. The worker drains that queue in order, fetching
 * and parsing the server's XML, merging it with the stored list, saving the result and recomputing
 * the slot's count, unread and highest id. NewsLoader objects also act as callbacks that clear a
 * slot's fetching flag or request a refresh.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class NewsLoader extends Thread implements Callback {
	/**
	 * While false, checkSlots returns at once and the worker loop stops before its next request.
	 */
	private static boolean active = true;
	/**
	 * Built with new String, so it is an object of its own; it is the monitor for every storage
	 * read, write and mark-read pass, and the fixed middle part of each cache key.
	 */
	private static final String keyPrefix = new String( new byte[] {} );
	
	/**
	 * Parallel per-slot arrays, all indexed by slot and sized to two in the static block.
	 */
	private static final boolean[] loaded;
	/**
	 * Set by a callback with taskType 2 and consumed, whatever the outcome, by checkSlots.
	 */
	private static final boolean[] refreshPending;
	private static final String[] slotNames;
	/**
	 * Server URL last seen for each slot, so refreshServerUrls queues a load only when it changes.
	 */
	private static final String[] lastUrls;
	private static final int[] versions;
	/**
	 * True from the moment checkSlots queues a refresh load until that load's callback runs, which
	 * blocks a second refresh load for the slot.
	 */
	private static final boolean[] fetching;
	private static final boolean[] ready;
	/**
	 * Copy of the stats taken by checkSlots when a change was applied to a ready slot.
	 */
	private static final int[][] savedState;
	/**
	 * Finished and dropped by checkSlots once the slot's stats change.
	 */
	private static final Stoppable[] slotData;
	/**
	 * Holds count, unread count and highest id per slot; these arrays are never replaced, only
	 * their elements, so each one also serves as its slot's lock.
	 */
	private static final int[][] slotStats;
	/**
	 * Set by updateSlotStats when any of the three stats changed, and cleared by checkSlots.
	 */
	private static final boolean[] dirty;
	
	private static final Object lock;
	/**
	 * FIFO of three-element arrays {type, slot, payload}; its monitor also guards instance.
	 */
	private static final Vector requestQueue;
	/**
	 * The running worker or null; set by enqueue and cleared by the worker, both under the
	 * requestQueue lock.
	 */
	private static NewsLoader instance;

	/**
	 * Chooses the branch in onTaskComplete; the worker made by enqueue gets -1, which matches
	 * neither branch.
	 */
	private int taskType = -1;
	private int slotIndex = 0;

	private NewsLoader( int type, int slot ) {
		taskType = type;
		slotIndex = slot;
	}

	static {
		active = true;
		
		loaded = new boolean[ 2 ];
		refreshPending = new boolean[ 2 ];
		slotNames = new String[ 2 ];
		lastUrls = new String[ 2 ];
		versions = new int[ 2 ];
		fetching = new boolean[ 2 ];
		ready = new boolean[ 2 ];
		savedState = new int[ loaded.length ][];
		slotData = new Stoppable[ loaded.length ];
		slotStats = new int[ loaded.length ][];
		dirty = new boolean[ loaded.length ];
		lock = new Object();
		requestQueue = new Vector();
		instance = null;
		
		// Stats start at zero count, zero unread and highest id -1, the same values
		// updateSlotStats writes for a missing list, so a first load that finds nothing does not
		// mark the slot dirty.
		for( int i = 0; i < slotNames.length; i++ )
			slotNames[ i ] = "SARTEN" + i;
		for( int i = 0; i < versions.length; i++ )
			versions[ i ] = -1;
		for( int i = 0; i < slotStats.length; i++ )
			slotStats[ i ] = new int[] { 0, 0, -1 };
		for( int i = 0; i < savedState.length; i++ )
			savedState[ i ] = new int[] { 0, 0, 0 };
		for( int i = 0; i < loaded.length; i++ )
			loaded[ i ] = ready[ i ] = true;
	}

	/**
	 * Runs as the worker's callback: for a finished load it clears fetching so checkSlots may
	 * queue another, and a non-null result is queued as a mark-read list for the same slot. Any
	 * exception is dropped.
	 */
	@Override
	final public void onTaskComplete( Object result ) {
		try {
			switch( taskType ) {
			// load
			case 0:
				if( result != null )
					enqueue( 1, slotIndex, result );

				fetching[ slotIndex ] = false;
				break;
				
			// refresh
			case 2:
				refreshPending[ slotIndex ] = true;
				break;
			}
		} catch( Exception e ) {
		}
	}

	// queues a load or mark-read request and starts the worker thread if none is running
	private static final void enqueue( int type, int slot, Object payload ) {
		// The worker clears instance under this same lock when it finds the queue empty, so a
		// request added here is either taken by that worker or starts a new one.
		synchronized( requestQueue ) {
			requestQueue.addElement( new Object[] {
					new Integer( type ),
					new Integer( slot ),
					payload
			} );
			if( instance == null ) {
				instance = new NewsLoader( -1, slot );
				instance.start();
				Thread.yield();
			}
		}
	}

	// checks for queued tasks
	@Override
	final public void run() {
		// process task queue
		synchronized( lock ) {
			// The outer lock lets only one worker process requests at a time, even when a
			// replacement is started just as the old worker clears instance and leaves.
			while( AppState.isRunning() && active ) {
				try {
					// An exception from one request is caught at the bottom of the loop, so the
					// worker goes on to the next request.
					Object[] request;
					synchronized( requestQueue ) {
						if( requestQueue.size() <= 0 ) {
							// queue is empty, go away
							if( instance == this ) {
								instance = null;
							}
							return;
						}
						request = ( Object[] ) requestQueue.elementAt( 0 );
						requestQueue.removeElement( request );
					}//synch q

					final int type = ( ( Integer ) request[ 0 ] ).intValue();
					final int slot = ( ( Integer ) request[ 1 ] ).intValue();
					final Object payload = request[ 2 ];

					// Requests for a disabled slot are still taken off the queue, then dropped.
					if( loaded[ slot ] ) {
						// The current server URL picks which cached record is read and written.
						String url = ServerConfig.getServerUrls()[ ServerConfig.getServerIndex() ];
						NewsItem[] news;
						switch( type ) {
						// load
						case 0:
							final NewsItem[] stored = loadItems( slot, url );
							// Stats reflect the stored list before any fetch, so they stay right
							// when the merge below gives null and nothing is saved.
							updateSlotStats( stored, slot );
							String newsUrl = ServerConfig.getString( "" );
							if( newsUrl == null )  {
								newsUrl = "";
							}
							int playerId = -1;
							ErrorMessages messages = AppSession.getMessages();
							if( messages != null ) {
								playerId = messages.getPlayerId();
							}
							newsUrl = DataUtil.buildUrl( newsUrl, new String[] {  }, new String[] {  } );
							news = fetchItems( newsUrl );
							// Only a null result, from a failed download or parse, brings in the
							// single placeholder with id -1 and the configured title and
							// description; an empty but valid list does not.
							if( news == null )
								news = new NewsItem[] { new NewsItem( -1, null, ServerConfig.getString( ServerConfig.newsTitleKey ), ServerConfig.getString( ServerConfig.newsDescriptionKey ), null, null, null, false ) };
							// A null merge result means nothing new, so the record is neither
							// rewritten nor counted again.
							news = mergeItems( stored, news );
							if( news != null ) {
								saveItems( news, slot, url );
								updateSlotStats( news, slot );
							}
							// Refreshes queued by checkSlots carry a NewsLoader with taskType 0,
							// whose callback clears fetching; loads queued by refreshServerUrls
							// carry no payload.
							if( payload != null )
								( ( Callback ) payload ).onTaskComplete( null );
							break;

						// read
						case 1:
							news = loadItems( slot, url );
							// markReadItems returns null when no flag changed, so the record is
							// rewritten only after at least one item became read.
							news = markReadItems( news, ( NewsItem[] ) payload );
							if( news != null ) {
								saveItems( news, slot, url );
								updateSlotStats( news, slot );
							}
							break;
						}
					}
				} catch( Exception e ) {
				}
			}//wend q
			// Reached when the app or active stops the loop; instance is cleared only if it still
			// points at this worker.
			synchronized( requestQueue ) {
				if( instance == this )
					instance = null;
			}
		}//synch lock
	}

	/**
	 * Queues a load with no callback for each enabled slot whose current server URL is non-null
	 * and differs from the last one seen. lastUrls starts null, so the first call loads every
	 * enabled slot. The new URL is recorded even when the app is not running, and then no load is
	 * queued for it.
	 */
	static final void refreshServerUrls() {
		for( int slot = 0; slot < slotStats.length; slot++ ) {
			if( loaded[ slot ] ) {
				synchronized( slotStats[ slot ] ) {
					String curParentUrl = ServerConfig.getServerUrls()[ ServerConfig.getServerIndex() ];
					if( curParentUrl != null && !curParentUrl.equals( lastUrls[ slot ] ) ) {
						lastUrls[ slot ] = curParentUrl;
						if( AppState.isRunning() ) {
							if( loaded[ slot ] )
								enqueue( 0, slot, null );
						}
					}
				}//synch stats
			}
		}
	}

	/**
	 * Handles each enabled slot's pending refresh and then its stats change, taking the slot's
	 * stats lock for each.
	 */
	static final void checkSlots() {
		if( !active ) {
			return;
		}
		for( int slot = 0; slot < slotStats.length; slot++ ) {
			if( !loaded[ slot ] )
				continue;

			// handle a requested refresh if no load is running for this slot
			if( refreshPending[ slot ] ) {
				synchronized( slotStats[ slot ] ) {
					// Java monitors are reentrant, so the nested locks on the same stats array,
					// here and below, never block the thread that already holds it.
					synchronized( slotStats[ slot ] ) {
						// A refresh load is queued only when the slot already has a non-empty
						// stored list and no earlier refresh load is still outstanding.
						if( loaded[ slot ] && !fetching[ slot ] ) {
							String serverUrl = ServerConfig.getServerUrls()[ ServerConfig.getServerIndex() ];
							NewsItem[] news = loadItems( slot, serverUrl );
							if( news != null && news.length > 0 ) {
								enqueue( 0, slot, new NewsLoader( 0, slot ) );
								fetching[ slot ] = true;
							}
						}
					}//synch stats
					// The request is cleared even when no load was queued, so a refresh asked for
					// during a running fetch is dropped.
					refreshPending[ slot ] = false;
				}//synch stats
			}// if
			// check data dirty flag and possibly update data
			if( dirty[ slot ] ) {
				synchronized( slotStats[ slot ] ) {
					if( isReady( slot ) ) {
						// The three values are read under the slot lock that updateSlotStats also
						// takes, so they come from one update.
						final int newCount = slotStats[ slot ][ 0 ];
						final int unreadCount = slotStats[ slot ][ 1 ];
						final int highId = slotStats[ slot ][ 2 ];

						synchronized( slotStats[ slot ] ) {
							if( loaded[ slot ] ) {
								// double-check updated values
								if( isReady( slot ) ) {
									// apply ready new values
									synchronized( slotStats[ slot ] ) {
										if( loaded[ slot ] && isReady( slot ) ) {
											// Slot data built from the old stats is finished and
											// released before the new stats are applied.
											if( slotData[ slot ] != null )
												slotData[ slot ].finish();
											slotData[ slot ] = null;

											ready[ slot ] = false;
										}
									}//synch stats
								}// if new stats still ready

								// savedState gets the snapshot only when the slot is still loaded
								// and was ready.
								savedState[ slot ][ 0 ] = newCount;
								savedState[ slot ][ 1 ] = unreadCount;
								savedState[ slot ][ 2 ] = highId;
								dirty[ slot ] = false;

								getUnseenCount( slot, false );
								new NewsLoader( 2, slot );
								new NewsLoader( 1, slot );
								slotData[ slot ] = null;
								ready[ slot ] = true;
							}
						}//synch stats
					}// if stats ready
					// dirty is cleared even when the slot was not ready, so that change is applied
					// only after updateSlotStats sees another difference.
					dirty[ slot ] = false;
				}//synch stats
			}// if data dirty
		}// for slots
	}

	private static boolean isReady( int slot ) {
		synchronized( slotStats[ slot ] ) {
			return ready[ slot ];
		}
	}

	/**
	 * Returns the unread count, element 1 of the slot's stats, read under the slot lock.
	 */
	private static int getUnseenCount( int slot, boolean hard ) {
		synchronized( slotStats[ slot ] ) {
			return slotStats[ slot ][ 1 ];
		}
	}

	/**
	 * Recomputes count, unread and highest id from a list and sets dirty when any of them changed,
	 * using a copy of the old values for the comparison. Count is the array length including null
	 * entries, while unread and highest id skip nulls. For example, stats {0,0,-1} and items with
	 * ids 4, 7 and 9, only 9 unread, become {3,1,9} and mark the slot dirty. A null list resets to
	 * {0,0,-1}.
	 */
	private static final void updateSlotStats( NewsItem[] news, int slot ) {
		synchronized( slotStats[ slot ] ) {
			int[] prev = new int[ slotStats[ slot ].length ];
			System.arraycopy( slotStats[ slot ], 0, prev, 0, slotStats[ slot ].length );
			if( news == null ) {
				slotStats[ slot ][ 0 ] = 0; // count
				slotStats[ slot ][ 1 ] = 0; // unread
				slotStats[ slot ][ 2 ] = -1; // highId
			} else {
				slotStats[ slot ][ 0 ] = news.length; // count
				int unrc = 0;
				int id = -1;

				for( int i = 0; i < news.length; i++ ) {
					if( news[ i ] == null )
						continue;
					if( !news[ i ].read ) {
						unrc++;
					}
					if( news[ i ].id > id )
						id = news[ i ].id;
				}
				slotStats[ slot ][ 1 ] = unrc; // unread
				slotStats[ slot ][ 2 ] = id; // highId
			}
			for( int i = 0; i < slotStats[ slot ].length; i++ )
				if( slotStats[ slot ][ i ] != prev[ i ] ) {
					dirty[ slot ] = true;
					break;
				}
		}//synch stats
	}

	/**
	 * Writes the item count and then each item to the record named by cachePath. loadItems reads
	 * that record back field by field, so the layout written by NewsItem.writeTo has to match the
	 * order loadItems expects. Any failure is swallowed and the caller is not told.
	 */
	private static final void saveItems( NewsItem[] news, int slot, String parent ) {
		synchronized( keyPrefix ) {
			try {
				final String key = cachePath( slot, parent );
				ByteArrayOutputStream bas = new ByteArrayOutputStream();
				DataWriter w = new DataWriter( bas );
				w.writeInt( news.length );
				for( int i = 0; i < news.length; i++ )
					news[ i ].writeTo( w );
				DataUtil.closeWriter( w );
				DataUtil.saveRecord( key, bas.toByteArray() );
			} catch( Exception e ) {
			}
		}
	}

	/**
	 * Gives null whenever opening or reading the record fails, as the catch throws away the partly
	 * built array. Per item it reads the id, date, title and description, then an image and a
	 * banner each behind a boolean flag, then an action count, each action's label, optional
	 * image, action and type, and last the read flag.
	 */
	private static final NewsItem[] loadItems( int slot, String parent ) {
		synchronized( keyPrefix ) {
			NewsItem[] news = null;
			DataReader r = null;
			try {
				final String key = cachePath( slot, parent );
				r = DataUtil.openRecord( key );
				news = new NewsItem[ r.readInt() ];
				for( int i = 0; i < news.length; i++ ) {
					final NewsItem ni = new NewsItem();
					ni.id = r.readInt();
					ni.date = r.readString();
					ni.title = r.readString();
					ni.description = r.readString();
					if( r.readBoolean() ) {
						ni.image = ImageRef.read( r );
					}
					if( r.readBoolean() ) {
						ni.banner = ImageRef.read( r );
					}
					final int j = r.readInt();
					// A count of zero or less leaves actions unset on the item.
					if( j > 0 ) {
						ni.actions = new NewsAction[ j ];
						for( int l = 0; l < j; l++ ) {
							ni.actions[ l ] = new NewsAction();
							ni.actions[ l ].label = r.readString();
							if( r.readBoolean() ) {
								ni.actions[ l ].image = ImageRef.read( r );
							}
							ni.actions[ l ].action = r.readString();
							ni.actions[ l ].type = r.readString();
						}
					}
					ni.read = r.readBoolean();
					news[ i ] = ni;
				}
				DataUtil.closeReader( r );
			} catch( Exception e ) {
				DataUtil.closeReader( r );
				news = null;
			}
			return news;
		}
	}

	// merges old items and new items
	// news arg is considered to be mutable and will be changed by
	// the call
	private static final NewsItem[] mergeItems( NewsItem[] news, NewsItem[] newer ) {
		if( news == null ) {
			return ( newer == null || newer.length <= 0 ) ? null : newer;
		}
		if( newer == null || newer.length <= 0 )
			return null;

		Vector merged = new Vector();
		int highId = -1;
		NewsItem placeholder = null;

		for( int i = 0; i < news.length; i++ ) {
			final NewsItem item = news[ i ];
			if( item == null )
				continue;
			merged.addElement( item );
			if( item.id > highId )
				highId = item.id;
			if( item.id == -1 )
				placeholder = item;
		}

		for( int i = 0; i < newer.length; i++ ) {
			final NewsItem item = newer[ i ];
			if( item == null )
				continue;
			if( item.id > highId || item.id == -1 ) {
				if( item.id == -1 ) {
					if( placeholder != null )
						placeholder.read = false;
					else
						merged.addElement( item );
					continue;
				}
				if( item.id > highId )
					merged.addElement( item );
			}
		}
		// drop read items while there are more than 15
		int c = 0;
		// Read items are removed from the front and unread ones are stepped over, so the list may
		// stay above 15 when too few are read. For example, 18 items whose first four are read
		// lose the first three and end at 15.
		while( merged.size() > 15 && c < merged.size() ) {
			final NewsItem item = ( NewsItem ) merged.elementAt( c );
			if( item.read ) {
				merged.removeElement( item );
			} else {
				c++;
			}
		}
		news = new NewsItem[ merged.size() ];
		for( int i = 0; i < news.length; i++ ) {
			news[ i ] = ( NewsItem ) merged.elementAt( i );
		}
		return news;
	}
	/**
	 * Returns null when the download gives no bytes or parsing fails, and otherwise the parsed
	 * items in document order, which may be none.
	 */
	private static final NewsItem[] fetchItems( String newsUrl ) {
		byte[] xml;
		NewsItem[] news = null;

		try {
			// fetch as xml
			xml = DataUtil.loadUrl( newsUrl, "", ( byte[] ) null );
			if( xml == null )
				return null;

			// process into news
			Vector merged = parseNewsList( xml );

			if( merged != null ) {
				news = new NewsItem[ merged.size() ];
				for( int i = 0; i < news.length; i++ ) {
					news[ i ] = ( NewsItem ) merged.elementAt( i );
				}
			}
		} catch( Exception e ) {
			news = null;
		}

		return news;
	}

	/**
	 * Walks the XML with a pull parser, starting a record at each item start tag and adding it to
	 * the result at the item end tag together with the actions gathered in between. Field tags
	 * write into the current record, so one outside an item throws and, like any other error here,
	 * makes the whole result null.
	 */
	private static final Vector parseNewsList( byte[] xml ) {
        Vector news = null;
		// parse xml into a news record format
        try {
           news = new Vector();
			final XmlParser parser = new XmlParser();
			parser.setInput( new ByteArrayInputStream( xml ), null );
			boolean done = false;

			NewsItem curRec = null;
			Vector curActions = new Vector();

			while( !done ) {
				int token = parser.next();
				String name = parser.getName();

				switch( token ) {
				case 2: // start tag
					if( "newsList".equals( name ) ) {
                                                /*EMPTY*/
					} else if( "item".equals( name ) ) { // item start
						curRec = new NewsItem();
						// The shared action buffer is emptied at each new item, so one item's
						// actions do not carry into the next.
						curActions.removeAllElements();
					} else if( "guid".equals( name ) ) { // guid
						curRec.id = DataUtil.parseInt( parser.nextText(), 0 );
					} else if( "".equals( name ) ) { // date
						try {
							final String data = parser.nextText();
							if( data != null && data.length() > 0 ) {
								final String[] dmy = DataUtil.split( data, '.' );
								// The dot-separated parts are written in reverse order, so a.b.c
								// becomes c.b.a; if the split gives fewer than three parts, the
								// inner catch leaves date unset.
								curRec.date = dmy[ 2 ] + "." + dmy[ 1 ] + "." + dmy[ 0 ];
							}
						} catch( Exception e ) {
							e.printStackTrace();
						}
					} else if( "image".equals( name ) ) { // img link
						final String url = parser.getAttributeValue( null, "url" );
						final String cache = parser.getAttributeValue( null, "cache" );
						// Width and height fall back to 0; the image is kept only when it has a
						// non-empty url.
						final int w = DataUtil.parseInt( parser.getAttributeValue( null, "width" ), 0 );
						final int h = DataUtil.parseInt( parser.getAttributeValue( null, "height" ), 0 );
						if( url != null && url.length() > 0 ) {
							curRec.image = new ImageRef( url, w, h, cache );
						}
					} else if( "banner".equals( name ) ) { // banner start
						final String url = parser.getAttributeValue( null, "url" );
						final String cache = parser.getAttributeValue( null, "cache" );
						final int w = DataUtil.parseInt( parser.getAttributeValue( null, "width" ), 0 );
						final int h = DataUtil.parseInt( parser.getAttributeValue( null, "height" ), 0 );
						if( url != null && url.length() > 0 ) {
							curRec.banner = new ImageRef( url, w, h, cache );
						}
					} else if( "title".equals( name ) ) { // title
						curRec.title = parser.nextText();
					} else if( "description".equals( name ) ) { // description
						curRec.description = parser.nextText();
					} else if( "download".equals( name ) ) { // download action
						final String text = parser.getAttributeValue( null, "text" );
						final String action = parser.getAttributeValue( null, "action" );
						// Both text and action must be non-empty for the button to be added; the
						// same rule holds for more below.
						if( text != null && text.length() > 0 && action != null && action.length() > 0 ) {
							curActions.addElement( new NewsAction( text, null,
									action, "download" ) );
						}
					} else if( "more".equals( name ) ) { // more button action
						final String text = parser.getAttributeValue( null, "text" );
						final String action = parser.getAttributeValue( null, "action" );
						if( text != null && text.length() > 0 && action != null && action.length() > 0 ) {
							curActions.addElement( new NewsAction( text, null,
									action, "more" ) );
						}
					}
					break;
				case 3: // end tag
					if( "item".equals( name ) && curRec != null ) {
						// actions
						if( curActions.size() > 0 ) {
							// The buffer's actions are copied into a new array, since the buffer
							// is reused for the next item.
							curRec.actions = new NewsAction[ curActions.size() ];
							for( int c = 0; c < curRec.actions.length; c++ ) {
								curRec.actions[ c ] = ( NewsAction ) curActions.elementAt( c );
							}
						}

						news.addElement( curRec );
						curRec = null;
					}// end of news item record
					break;
				case 1: // end of document
					done = true;
					break;
				}
			}// wend reading xml doc
		} catch( Exception e ) {
           news = null;
		}

		return news;
	}
	// marks items as read whose id is marked read in the second array;
	// returns null if nothing changed
	// news arg is considered to be mutable and will be changed by
	// the call
	private static final NewsItem[] markReadItems( NewsItem[] news, NewsItem[] marked ) {
		synchronized( keyPrefix ) {
			boolean effected = false;
			if( news != null && marked != null )
				for( int i = 0; i < news.length; i++ ) {
					try {
						if( news[ i ] == null || news[ i ].read ) {
							continue;
						}
						for( int j = 0; j < marked.length; j++ ) {
							if( marked[ j ] == null ) {
								continue;
							}
							if( marked[ j ].id == news[ i ].id && marked[ j ].read ) {
								news[ i ].read = true;
								effected = true;
								break;
							}
						}
					} catch( Exception e ) {
					}
				}
			return effected ? news : null;
		}
	}
	/**
	 * Joins the storage path, keyPrefix, slot number and server URL, so each slot on each server
	 * has its own record.
	 */
	private static final String cachePath( int slot, String parent ) {
		return AppState.getStoragePath() + keyPrefix + slot + parent;
	}
}
