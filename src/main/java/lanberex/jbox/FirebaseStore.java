/*
 * Static helpers that read and write a Firebase Realtime Database under the tables appTable,
 * userTable, analyticsTable and levelsTable. Each method only registers a read or starts a write
 * and returns at once. Its int result (1 or 0) tells whether that request was issued, not whether
 * it succeeded. Read results and errors come back later on callbacks that write the shared
 * GameState fields (versionCode, userToken, receivedLevels, hasError, errorMessage, loading), so
 * callers poll those fields instead of the return value. Most callbacks skip their writes once
 * GameState.released is set.
 */
package lanberex.jbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

public final class FirebaseStore {

    // This is the general format for loading data from the cloud database into the game variables. 

    public static int loadVersionCode() {
        // Starts at 1 and becomes 0 only if building or registering the query throws; a failed
        // read is reported through GameState instead.
        int intSuccess = 1; 

   		try {

        // Single-value listener: the callback runs once with the current value of
        // appTable/versionCode and is then removed.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("appTable").child("versionCode").addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        // Once GameState.released is set, a late callback leaves GameState
                        // untouched.
                        if (!GameState.released) {
                            try {
                                // A missing or non-integer value makes this line throw, so the
                                // catch block below sets versionCode to 0 and records the error.
                                GameState.versionCode = dataSnapshot.getValue(Integer.class);

                                GameState.hasError = false;
                                GameState.loading = false;

                            } catch (Exception e) {
                                GameState.versionCode = 0;
                                GameState.errorMessage = e.toString();

                                GameState.hasError = true;
                                GameState.loading = false;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError firebaseError) {
                        if (!GameState.released) { 
                            GameState.versionCode = 0;
                            GameState.errorMessage = firebaseError.toString();

                            GameState.hasError = true;
                            GameState.loading = false; 
                        }
                    }
            }
        );
        
		} catch (Exception e) {
            GameState.hasError = true;
            GameState.errorMessage = e.toString();
            intSuccess = 0;
		}
		
		// 1 here only means the listener was registered; GameState.loading turns false when the
		// answer arrives.
		return intSuccess; 
    }
       
    public static int fetchUserToken(int countryCode, long phoneNumber) {

        int intSuccess = 1; 
  
        long tempCountryCode = countryCode;
        long compositePhoneFigures = (long) Math.pow(10,10);
        // Packs the country code in front of a ten-digit phone number, e.g. country 44 and phone
        // 1234567890 give 440000000000 + 1234567890 = 441234567890; saveUser stores this same
        // string as compositePhoneNumber, so the query can match it.
        long tempCompositePhoneNum = tempCountryCode * compositePhoneFigures + phoneNumber;
        final String indexPhone = Long.toString(tempCompositePhoneNum);
   
   		try {
        
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("userTable").orderByChild("compositePhoneNumber").equalTo(indexPhone).addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        if (!GameState.released) { 
                            // if a user record exists, save the userToken field of the first match
                            if (dataSnapshot.exists())
                            {
                                // The query can match several user records; only the first child
                                // is read.
                                Iterator<com.google.firebase.database.DataSnapshot> userIterator = dataSnapshot.getChildren().iterator();
                                if (userIterator.hasNext())
                                {
                                    com.google.firebase.database.DataSnapshot userData = userIterator.next();
                                    // A matching child with no fields of its own yields an empty
                                    // token rather than a mapped UserRecord.
                                    if (userData.hasChildren())
                                    {
                                        UserRecord user = userData.getValue(UserRecord.class);
                                        GameState.userToken = user.getUserToken();
                                    }
                                    else 
                                    {
                                        GameState.userToken = "";
                                    }
                                }
                            }
                            else
                            {
                                GameState.userToken = "";
                            }

                            // Runs for found and not-found results alike; when the snapshot exists
                            // but has no children, userToken keeps its previous value.
                            GameState.hasError = false;
                            GameState.loading = false;
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError firebaseError) {
                        if (!GameState.released) {
                            GameState.userToken = "";
                            GameState.errorMessage = firebaseError.toString();

                            GameState.hasError = true;
                            GameState.loading = false; 
                        }
                    }
            }
        );
          
		} catch (Exception e) {
            GameState.hasError = true;
            GameState.errorMessage = e.toString();
            intSuccess = 0;
		}
		
		return intSuccess; 
    }

    public static int saveAnalytics(Context context) {

        // Unlike the loaders, this starts at 0 and becomes 1 only after the write has been issued
        // without an exception.
        int intSuccess = 0;

        SharedPreferences prefs = context.getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE);

        int highestLevel = 0;
        try {
            // Missing preferences fall back to 0, and any exception reading them is ignored, so
            // the profile is still saved.
            highestLevel = prefs.getInt(context.getString(R.string.highest_level_key), 0); 
        } catch (Exception e) {
            // Nothing to do here
        }        

        int totalAdViews = 0;
        try {
            totalAdViews = prefs.getInt(context.getString(R.string.total_ad_views_key), 0);
        } catch (Exception e) {
            // Nothing to do here
        }

        String packsEnabled = "";
        // Builds one character per flag, e.g. flags {true, false, true} give "YNY".
        for (int i = 0; i < GameState.flagCount; ++i) {
            if (GameState.flagValues[i]) {
                packsEnabled += "Y";
            } else {
                packsEnabled += "N";
            }
        }

        // save 'Date' instance as a String

        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        Date nowDate = new Date();
        // Formatted with the device's default locale, so this string's layout varies by device;
        // saveTime below keeps a locale-free timestamp.
        final String saveDate = dateFormat.format(nowDate);

        // and save the current time in milliseconds too

        final long saveTime = System.currentTimeMillis();

        try {
            PlayerProfile newProfile = new PlayerProfile(GameState.soundEnabled,
                                                         highestLevel,
                                                         packsEnabled,
                                                         totalAdViews,
                                                         saveDate,
                                                         saveTime);

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The telephony device ID is the key under analyticsTable, so each device keeps one
            // profile and every save overwrites the last.
            String deviceID = tm.getDeviceId();

            // The completion listener is empty, so the outcome of this write is never reported.
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference("analyticsTable").child(deviceID).setValue(newProfile, new com.google.firebase.database.DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference reference) {
                }
            });
            intSuccess = 1; 
        } catch (Exception e) {
            // Nothing to do here
        }

        return intSuccess;
    }

    public static int loadDesignerLevels(String userToken) {
        int intSuccess = 1;

   		try {

        // Reads every level stored under this token, ordered by the designerNumber field.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("levelsTable").child(userToken).orderByChild("designerNumber").addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // Children are visited in the query's designerNumber order, and each
                            // one with fields is appended to GameState.receivedLevels; the list is
                            // not cleared here, so repeated calls add to what is already there.
                            for (com.google.firebase.database.DataSnapshot levelSnapshot : dataSnapshot.getChildren()) {
                                if (levelSnapshot.hasChildren()) {
	                   		    LevelRecord level = levelSnapshot.getValue(LevelRecord.class);
	                   		    GameState.receivedLevels.add(level);
                                }
	                    }
	                } 
	               
	                // Set even when no levels exist; unlike the other callbacks, these two do not
	                // check GameState.released.
	                GameState.designerLevelsLoaded = true;
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError firebaseError) {
                        // Only designerLevelsError is set on failure; designerLevelsLoaded stays
                        // as it was.
                        GameState.designerLevelsError = true;  
                    }
                }
        );
           
		} catch (Exception e) {
            GameState.designerLevelsError = true;
            intSuccess = 0;
		}

		return intSuccess;
    }

    public static int saveLevel(String receiverToken, String levelString, String designerString, String designerNumber, String hints, int bestScore) {
        int intSuccess = 0;

        try {
            LevelRecord newLevel = new LevelRecord(levelString, designerString, designerNumber, hints, bestScore);
            // The current time in milliseconds becomes the level's key, so two saves for the same
            // receiver within one millisecond land on the same key and the later one replaces the
            // earlier.
            String levNo = Long.toString(System.currentTimeMillis());

            com.google.firebase.database.FirebaseDatabase.getInstance().getReference("levelsTable").child(receiverToken).child(levNo).setValue(newLevel, new com.google.firebase.database.DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference reference) {
                    }
                });

            intSuccess = 1;
        } catch (Exception e) {
            // Nothing to do here
        }
        
        return intSuccess;
    }
 
    public static int saveUser(String phoneString, int countryCode, long phoneNumber, String userToken) {
        int intSuccess = 1; 
        
        // Same composite as fetchUserToken; the record is keyed by phoneString but found by its
        // compositePhoneNumber field.
        long tempCountryCode = countryCode;
        long compositePhoneFigures = (long) Math.pow(10,10);
        long tempCompositePhoneNum = tempCountryCode * compositePhoneFigures + phoneNumber;        
       
   		try {        

            UserRecord newUser = new UserRecord(Long.toString(tempCompositePhoneNum), countryCode, phoneNumber, userToken);
            
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference("userTable").child(phoneString).setValue(newUser, new com.google.firebase.database.DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(com.google.firebase.database.DatabaseError error, com.google.firebase.database.DatabaseReference reference) {
                    	// Unlike the other writes, this one reports its outcome through
                    	// GameState.hasError, errorMessage and loading, unless released is already
                    	// set.
                    	if (!GameState.released) {
	                    if (error != null) {
                                GameState.hasError = true;
                                GameState.errorMessage = error.toString();
	                    } else {
                                GameState.hasError = false;
                                GameState.errorMessage = "";
	                    }

	                    GameState.loading = false;
                    	}
                    }
                });
                
 		 } catch (Exception e) {
            GameState.hasError = true;
            GameState.errorMessage = e.toString();
            intSuccess = 0;
		 }

		 return intSuccess;
    }
 
    public static int deleteLevel(String userToken) {
        int intSuccess = 0;

        try {
            // Removes the whole node for this token, so every level stored under it is deleted,
            // not a single one.
            com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("levelsTable").child(userToken).removeValue();

            intSuccess = 1;
        } catch (Exception e) {
            // Nothing to do here
        }

        return intSuccess;
    }
}
