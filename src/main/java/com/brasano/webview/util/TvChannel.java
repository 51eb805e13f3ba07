/*
 * Describes TV channels read from the Android TV content provider and holds static helpers around
 * them. loadChannels asks the TvInputManager for each TV input and queries that input's channel
 * rows. It turns every row into a TvChannel built with chained setters and publishes the finished
 * list in DvbPlayer.channelList, which findChannel searches by name. Other helpers query programs
 * and recorded programs, and pull an id and a seconds offset out of "dvb:" URIs. Each instance
 * also tracks a time-shift window fed by setTimeShiftPosition.
 */
package com.brasano.webview.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvContract.Channels;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.net.Uri;
import android.os.Build;

import com.brasano.webview.dvb.DvbPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.N)
public class TvChannel {

    private int channelId;
    private String inputId;
    private String displayNumber;
    private String name;
    private Uri uri;
    private String details;
    private TvInputInfo inputInfo;

    /**
     * Shared by all calls and created lazily by getTvInputManager on API 24 and later.
     */
    private static TvInputManager inputManager;
    private boolean flagged = false;

    private int height;
	private int width;

	
	public TvChannel setRecordable(boolean bool) {
		return this;
	}

	public TvChannel setServiceId(int id) {
		return this;
	}

	public TvChannel setType(String type) {
		return this;
	}

	public TvChannel setOriginalNetworkId(int id) {
		return this;
	}

	public TvChannel setServiceInfo(ServiceInfo info) {
		return this;
	}

	public TvChannel setTransportStreamId(int id) {
		return this;
	}

	public TvChannel setVideoFormat(String format) {
		return this;
	}

	public TvChannel setPassthrough(boolean bool) {
		return this;
	}

	private long startTime = 0;
    private long endTime = 0;


    /**
     * The first call, or any call with 0, sets the start, and every call moves the end. Calls with
     * 1000, 5000 and 9000 give start 1000, end 9000 and a duration of 8000; a later call with 0
     * resets both to 0.
     */
    public TvChannel setTimeShiftPosition(long position) {
		if (this.startTime == 0 || position == 0)
			this.startTime = position;

		endTime = position;

        return this;
    }

	public TvChannel setHeight(int height) {
		this.height = height;
		return this;
	}

	public TvChannel setWidth(int width) {
		this.width = width;
		return this;
	}
    

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }


    /**
     * Stored as given, separately from the start tracked by setTimeShiftPosition.
     */
    private long timeShiftStartPosition = 0;

    public TvChannel setTimeShiftStartPosition(long time) {
        timeShiftStartPosition = time;
        return this;
    }

    public String getInputId() {
        return inputId;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public long	getDuration() {
        return endTime - startTime;
    }

    public long getEndTime() {
		return endTime;
	}

    public long getTimeShiftStartPosition() {
        return timeShiftStartPosition;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }

    public TvInputInfo getInputInfo() {
        return inputInfo;
    }

    public TvChannel setChannelId(int id) {
		this.channelId = id;
		return this;
	}

	public TvChannel setInputId(String inputId) {
		this.inputId = inputId;
		return this;
	}

    public TvChannel setDisplayNumber(String number) {
        this.displayNumber = number;
        return this;
    }

    public TvChannel setName(String name) {
        this.name = name;
        return this;
    }

    public TvChannel setUri(Uri uri) {
		this.uri = uri;
		return this;
	}

    public TvChannel setInputInfo(TvInputInfo inputInfo) {
        this.inputInfo = inputInfo;
        return this;
    }

    public TvChannel setDetails(String details) {
		this.details = details;
		return this;
	}

	/**
	 * Below API 24 this returns the cached field without fetching it.
	 */
	private static TvInputManager getTvInputManager(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				if (inputManager == null) {
					inputManager = (TvInputManager) context.getSystemService(Context.TV_INPUT_SERVICE);
				}
			}
		return inputManager;
		}



		public static void loadChannels(Context context) {

		// Below API 24 nothing is loaded, and DvbPlayer.channelList keeps its previous value.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			// Channels collect in a local list, so DvbPlayer.channelList is replaced in one
			// assignment, and only after every input has been read.
			List<TvChannel> list = new ArrayList<>();

			 try {
				inputManager = getTvInputManager(context);

				for (TvInputInfo input : inputManager.getTvInputList()) {
					ServiceInfo service = input.getServiceInfo();

					System.out.println("TvInput IDs: " + input.getId());
					System.out.println("TvInput Type: " + input.getType());
					System.out.println("TvInput Tuners: " + input.getTunerCount());
					System.out.println("TvInput canRecord: " + input.canRecord());

					System.out.println("TvInput service: " + service.applicationInfo);

					Uri uri = TvContract.buildChannelsUriForInput(input.getId());

					TvChannel channel = null;
					Cursor c = null;
					// The finally block closes the cursor even when reading a row throws, before
					// the outer catch handles the exception.
					try {
						c = context.getContentResolver().query(uri, null, null, null, null);
						while (c != null && c.moveToNext()) {
							
							
							int channelId = c.getInt(c.getColumnIndex(Channels._ID));
							channel = new TvChannel()
									.setChannelId(channelId)
									.setInputId(c.getString(c.getColumnIndex(Channels.COLUMN_INPUT_ID)))
									.setDisplayNumber(c.getString(c.getColumnIndex(Channels.COLUMN_DISPLAY_NUMBER)))
									.setName(c.getString(c.getColumnIndex(Channels.COLUMN_DISPLAY_NAME)));

								// Every channel gets a fixed 1920x1080 size rather than a value
								// from its row.
								channel.setOriginalNetworkId(c.getInt(c.getColumnIndex(Channels.COLUMN_ORIGINAL_NETWORK_ID)))
										.setTransportStreamId(c.getInt(c.getColumnIndex(Channels.COLUMN_TRANSPORT_STREAM_ID)))
										.setServiceId(c.getInt(c.getColumnIndex(Channels.COLUMN_SERVICE_ID)))
										.setType(c.getString(c.getColumnIndex(Channels.COLUMN_TYPE)))
										.setVideoFormat(c.getString(c.getColumnIndex(Channels.COLUMN_VIDEO_FORMAT)))
										.setRecordable(input.canRecord())
										.setServiceInfo(service)
										.setInputInfo(input)
										.setHeight(1080)
										.setWidth(1920);


							// Collects every column as "name:value, ", for example "_id:5,
							// display_name:News, ". A column whose value can't be read as a string
							// is skipped.
							String details = "";

							for (String columnName : c.getColumnNames()) {
								try {
									details += columnName + ":" + c.getString(c.getColumnIndex(columnName)) + ", ";
								} catch (Exception ex) {
								}
							}

							channel.setDetails(details);

							boolean isPassthrough = TvContract.isChannelUriForPassthroughInput(
									channel.getUri());
							channel.setPassthrough(isPassthrough);

							// For passthrough inputs the URI is built from the input id; otherwise
							// it is built from the row's _ID.
							channel.setUri(isPassthrough
									? TvContract.buildChannelUriForPassthroughInput(channel.getInputId())
									: TvContract.buildChannelUri(channel.getChannelId()));

							list.add(channel);
						}
					} finally {
						if (c != null)
							c.close();
					}
				}

				DvbPlayer.channelList = list;
			} 
			catch (Exception ex) {
				// Any exception, whether from the input manager or a query, leaves the channel
				// list null, and findChannel then returns null.
				ex.printStackTrace();
				DvbPlayer.channelList = null;
				}
			}
		}


    public static void loadPrograms(Context context, long channelId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
			try {
				Uri uri = TvContract.buildProgramsUriForChannel(channelId);
				Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
				// The cursor is closed in finally, and any exception from the query or the rows is
				// swallowed.
				try {
					while (cursor != null && cursor.moveToNext()) {
						String details = "";

						for (String columnName : cursor.getColumnNames()) {
							try {
								details += columnName + ":" + cursor.getString(cursor.getColumnIndex(columnName)) + ", ";
							} catch (Exception ex) {
							}
						}
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
			} catch (Exception ex) {
			}
		}
    }

    /**
     * On API 24 and later the returned URI refers to recorded program id 1 whatever the query
     * finds; below API 24 it returns null.
     */
    public static Uri findRecordedProgramUri(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {

				Map<Long, String> map = new HashMap<>();

				try {
					Cursor c = context.getContentResolver().query(TvContract.RecordedPrograms.CONTENT_URI, null, null, null, null);
					try {

						if (c == null || c.getCount() == 0) {
							System.out.println("Nada");

						}

						while (c.moveToNext()) {
							long channelId = c.getLong(c.getColumnIndex(TvContract.RecordedPrograms._ID));
							String s = c.getString(c.getColumnIndex(TvContract.RecordedPrograms.COLUMN_INPUT_ID));

							map.put(channelId, s);
						}
					} finally {
						if (c != null)
							c.close();
					}
				} catch (Exception ex) {
				}

				return TvContract.buildRecordedProgramUri(1);
			}
		return null;
			}


	public static TvChannel  findChannel(String channelName) {
    	TvChannel selectedChannel = null;

    	if (DvbPlayer.channelList != null) {
			for (TvChannel c : DvbPlayer.channelList) {
				// A name matches either exactly or as a suffix, and the loop never breaks, so the
				// last match wins. With "BNT 1" then "Sport 1" in the list, searching "1" returns
				// "Sport 1".
				if (c.getName().equals(channelName) || c.getName().endsWith(channelName)) {
					selectedChannel = c;
				}
			}
    	}

    	return selectedChannel;
	}

	/**
	 * Strips every "dvb:", treats "?" as "&" and keeps the part before the first "&".
	 * "dvb:123?30&x" gives "123", and "dvb:123" gives "123" unchanged.
	 */
	public static String normalizeDvbId(String uri) {
        String mrl = uri.replace("dvb:", "").replace("?", "&");
        String[] params = mrl.split("&");

        return params.length > 1 ? params[0] : mrl;
	}

    /**
     * Returns the second part times 1000 only when there are at least three parts and the second
     * parses as an integer above 1; otherwise it returns -1. "dvb:123?30&x" gives 30000, while
     * "dvb:123?30", "dvb:123?1&x" or a non-numeric second part give -1.
     */
    public static long parseOffsetMillis(String uri) {
        long offsetMillis = -1;

        try {
            String mrl = uri.replace("dvb:", "").replace("?", "&");
            String[] params = mrl.split("&");

            if (params.length > 2 && Integer.parseInt(params[1]) > 1) {
                offsetMillis = Integer.parseInt(params[1]) * 1000L;
            }
        } catch (Exception ex) {

        }

        return offsetMillis;
    }

    @Override
    public String toString() {
        return name + " (" + displayNumber + ") : " + uri + ": " + details;
    }

}
