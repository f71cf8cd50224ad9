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
        int intSuccess = 1; 

   		try {

        com.google.firebase.database.f.a().b().a("appTable").a("versionCode").a(
                new com.google.firebase.database.m() {
                    @Override
                    public void a(com.google.firebase.database.a dataSnapshot) {
                        if (!GameState.released) {
                            try {
                                GameState.versionCode = dataSnapshot.a(Integer.class);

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
                    public void a(com.google.firebase.database.b firebaseError) {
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
		
		return intSuccess; 
    }
       
    public static int fetchUserToken(int countryCode, long phoneNumber) {

        int intSuccess = 1; 
  
        long tempCountryCode = (long) countryCode;
        long compositePhoneFigures = (long) Math.pow(10,10);
        long tempCompositePhoneNum = tempCountryCode * compositePhoneFigures + phoneNumber;
        final String indexPhone = Long.toString(tempCompositePhoneNum);
   
   		try {
        
        com.google.firebase.database.f.a().b().a("userTable").c("compositePhoneNumber").b(indexPhone).a(
                new com.google.firebase.database.m() {
                    @Override
                    public void a(com.google.firebase.database.a dataSnapshot) {
                        if (!GameState.released) { 
                            // if a user record exists, save the userToken field of the first match
                            if (dataSnapshot.a())
                            {
                                Iterator<com.google.firebase.database.a> userIterator = dataSnapshot.d().iterator();
                                if (userIterator.hasNext())
                                {
                                    com.google.firebase.database.a userData = userIterator.next();
                                    if (userData.b())
                                    {
                                        UserRecord user = userData.a(UserRecord.class);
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

                            GameState.hasError = false;
                            GameState.loading = false;
                        }
                    }

                    @Override
                    public void a(com.google.firebase.database.b firebaseError) {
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

        int intSuccess = 0;

        SharedPreferences prefs = context.getSharedPreferences(GameState.prefsName, Context.MODE_PRIVATE);

        int highestLevel = 0;
        try {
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

        String tokenSaveString = "";
        for (int i = 0; i < GameState.flagCount; ++i) {
            if (GameState.flagValues[i]) {
                tokenSaveString += "Y";
            } else {
                tokenSaveString += "N";
            }
        }

        // save 'Date' instance as a String

        DateFormat cDF = DateFormat.getDateTimeInstance();
        Date nowDate = new Date();
        final String saveDate = cDF.format(nowDate);

        // and save the current time in milliseconds too

        final long saveTime = System.currentTimeMillis();

        try {
            PlayerProfile newProfile = new PlayerProfile(GameState.soundEnabled,
                                                         highestLevel,
                                                         tokenSaveString,
                                                         totalAdViews,
                                                         saveDate,
                                                         saveTime);

            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceID = tm.getDeviceId();

            com.google.firebase.database.f.a().a("analyticsTable").a(deviceID).a(newProfile, new com.google.firebase.database.d.a() {
                @Override
                public void a(com.google.firebase.database.b error) {
                }
            });
            intSuccess = 1; 
        } catch (Exception e) {
            // Nothing to do here
        }

        return intSuccess;
    }

    public static int loadDesignerLevels(String designerNum) {
        int intSuccess = 1;

   		try {

        com.google.firebase.database.f.a().b().a("levelsTable").a(designerNum).c("designerNumber").a(
                new com.google.firebase.database.m() {
                    @Override
                    public void a(com.google.firebase.database.a dataSnapshot) {
                        if (dataSnapshot.a()) {
                            for (com.google.firebase.database.a designerLevels : dataSnapshot.d()) {
                                if (designerLevels.b()) {
	                   		    LevelRecord level = designerLevels.a(LevelRecord.class);
	                   		    GameState.receivedLevels.add(level);
                                }
	                    }
	                } 
	               
	                GameState.designerLevelsLoaded = true;
                    }

                    @Override
                    public void a(com.google.firebase.database.b firebaseError) {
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

    public static int saveLevel(String keyPhone, String levelString, String designerString, String designerNumber, String hashTag, int bestScore) {
        int intSuccess = 0;

        try {
            LevelRecord newLevel = new LevelRecord(levelString, designerString, designerNumber, hashTag, bestScore);
            String levNo = Long.toString(System.currentTimeMillis());

            com.google.firebase.database.f.a().a("levelsTable").a(keyPhone).a(levNo).a(newLevel, new com.google.firebase.database.d.a() {
                    @Override
                    public void a(com.google.firebase.database.b error) {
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
        
        long tempCountryCode = (long) countryCode;
        long compositePhoneFigures = (long) Math.pow(10,10);
        long tempCompositePhoneNum = tempCountryCode * compositePhoneFigures + phoneNumber;        
       
   		try {        

            UserRecord newUser = new UserRecord(Long.toString(tempCompositePhoneNum), countryCode, phoneNumber, userToken);
            
            com.google.firebase.database.f.a().a("userTable").a(phoneString).a(newUser, new com.google.firebase.database.d.a() {
                    @Override
                    public void a(com.google.firebase.database.b error) {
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
 
    public static int deleteLevel(String dbRef) {
        int intSuccess = 0;

        try {
            com.google.firebase.database.f.a().b().a("levelsTable").a(dbRef).a();

            intSuccess = 1;
        } catch (Exception e) {
            // Nothing to do here
        }

        return intSuccess;
    }
}
