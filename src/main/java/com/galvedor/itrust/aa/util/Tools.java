/*
 * Normalizes and checks passwords against configured policy, formats timestamps by a configured
 * pattern, reads a session cookie and flushes cached role resources. Each setting comes from
 * PropertiesManager under the key iTrust_ConfigPropertiesID, which the private constructor loads
 * from the itrust-config bundle, so the policy and format methods see defaults unless an instance
 * has been built. The password check reports each failed rule by throwing a DAOException that
 * carries a message key, and it reuses the normalization method to compare dictionary words.
 */
package com.galvedor.itrust.aa.util;

import com.galvedor.iframe.base.eis.dao.DAOException;
import com.galvedor.iframe.commons.finder.CacheList;
import com.galvedor.iframe.commons.i18n.Message;
import com.galvedor.iframe.commons.sequence.SequenceUUID;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/*
 * This class is for holding the Utilities (common methods that clients can use). Clients 
 * can get the instance of this class by using getInstance() method.
 */
public final class Tools {
	
	
	private Tools()
	{
		// Every construction calls init, but init loads the bundle only while nothing is cached
		// under this key.
		PropertiesManager.init("iTrust_ConfigPropertiesID", "itrust-config");
	}
	
	/*
	 * This method generates a unique Sequence id.
	 */
	public  synchronized String  getNewRecordID() throws DAOException,SQLException{
		return new SequenceUUID().getUUID();
	}
	
	/*
	 * This method will return the correct password(UpperCase, LowerCase or as it is) depending upon the value of the
	 * 'PasswordType' property in the configuration file(itrust-config.properties). password is the (String)value of the password text
	 * field when control comes here.
	 */
	public synchronized String getCorrectPasswordValueBasedOnConfigFile(String password){
		
		// A missing PasswordType setting yields "Error", which matches neither case branch, so the
		// password is then only trimmed.
		String passwordType = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID", "PasswordType", "Error");
		String upper = "UPPERCASE";
		String lower = "LOWERCASE";
		// Example: "  Abc1 " with PasswordType "lowercase" is trimmed to "Abc1"; the type is
		// upper-cased to LOWERCASE and matched, so the result is "abc1".
		String temp = password.trim();
		
		if(temp!=null){
			passwordType = passwordType.toUpperCase();
			if(passwordType.equals(upper))
				temp = temp.toUpperCase();
				
			else if(passwordType.equals(lower))
				temp = temp.toLowerCase();			
					
		}		
		return temp;
	}
	
	
	/*
	 * This method will throw exception depending upon the condition that the password being entered by the user fails.
	 */
	public synchronized boolean checkIfPasswordMeetBasicPasswordCond(String loginId, String password) throws DAOException{
		// A null or empty password skips every rule and returns true; any failed rule throws
		// instead of returning false.
		boolean flag = true;
		
		/*
		 * These values should be got from configuration files
		 */	
		if(password!=null && password.length() > 0){
			// Missing or non-numeric settings read as 0. A zero minimum never fails, and the
			// maximum length and occurrence rules only run when their limit is above 0.
			int minPasswordLength = PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID", "MinPasswordLength", 0);
			int maxPasswordLength = PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID", "MaxPasswordLength", 0);
			int totalAlphabet = 0;
			int totalDigit = 0;
			int minAlphabetNumber =PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID", "MinNoOfAlphabetsInPassword", 0);
			int minDigitNumber = PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID", "MinNoOfDigitsInPassword", 0);
			int maxOccurence =PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID", "MaxNoOfOccurenceAllowedForEachDigitOrAlphabet", 0);		
			/*
			 * Check #1 --> MinPasswordLength
			 */
			if(password.length()<minPasswordLength)
					throw new DAOException(new Message("msg.password.less.than.min.length"));	
			/*
			 * Check #2 --> maxPasswordLength
			 */	
			else if(maxPasswordLength > 0 && password.length()>maxPasswordLength)
				throw new DAOException(new Message("msg.password.more.than.max.length"));
			/*
			 * Check #3 and check #4--> MinNoOfAlphaBets and minNoOfDigitsInPassword
			 */				
			char[] arrStr = password.toCharArray();		
			// Digits are tested first. Characters that are neither digits nor letters, such as
			// punctuation or spaces, count toward neither total.
			for(int i = 0 ; i<arrStr.length; i++){
				if(Character.isDigit(arrStr[i]))
					totalDigit++;
				else if(Character.isLetter(arrStr[i])) totalAlphabet++;		
			}
			if(minAlphabetNumber > totalAlphabet)
				throw new DAOException(new Message("msg.password.insufficient.alphabets"));
			if(minDigitNumber > totalDigit)
				throw new DAOException(new Message("msg.password.insufficient.digits"));				
			/*
			 * Check #5 --> MaxNoOfOccurenceAllowedForEachDigitOrAlphabet
			 */	
			int index= 0, count =0,found=0;
			// For each character, its occurrences are counted by repeated indexOf searches.
			// Example: "aab1" with a limit of 1 finds 'a' at 0 (count 1), then at 1 (count 2), and
			// the count of 2 exceeds the limit, so it throws.
			if(maxOccurence>0){
			for(index = 0; index<arrStr.length; index++){
				count =0;
				found = password.indexOf(arrStr[index]);	
				if(found >-1){
					count++;					
				// Each pass searches from just after the last hit; a -1 result leaves count
				// unchanged and ends the loop.
				while((found!=-1) && (found+1 <= arrStr.length)){
					found = password.indexOf(arrStr[index], ++found);
					if(found >-1){
						count++;
					}								
						if(count > maxOccurence){
							throw new DAOException(new Message("msg.password.exceed.max.allowed.occurence"));
						}
					}
										
				}
			}
		}				
			/*
			 * Check #6 --> Password same as login Id
			 */
			String allow = "false";
			boolean allowSame = false; 
			// Only the value "true", in any case and after trimming, allows a password equal to
			// the login id; a missing setting keeps the default "false".
			allow= PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID", "AllowPasswordSameAsLoginID", allow);
			if(allow!=null){
				allow = allow.trim();
				
				if(allow.equalsIgnoreCase("TRUE"))
					allowSame = true;
			}
			
			if(!allowSame){				
				// The comparison is exact and case-sensitive.
				if(password.equals(loginId))
					throw new DAOException(new Message("msg.password.same.as.login.id"));
			}
			/*
			 * Check #7 --> Check if word exists in the configuration file
			 */
			boolean considerDic = false;
			String dic = "Error";
			dic = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID", "UsePasswordDictionary", dic);
			// A missing UsePasswordDictionary setting yields "Error", so the dictionary check
			// stays off.
			if(dic.equalsIgnoreCase("TRUE")){
				considerDic = true;
			}
			if(considerDic){
				dic = "Error";
				// Entries are separated by commas; if the list setting is missing, the single word
				// "Error" is checked.
				dic = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID", "PasswordDictionaryList", dic);			
				StringTokenizer stk = new StringTokenizer(dic, ",");
				while(stk.hasMoreTokens()){
					String value = stk.nextToken();
					// Each dictionary word is trimmed and re-cased the same way as an entered
					// password before an exact comparison. Example: with PasswordType UPPERCASE,
					// the entry " secret1" becomes "SECRET1" and rejects the password "SECRET1".
					if((getInstance().getCorrectPasswordValueBasedOnConfigFile(value)+"").equals(password))
						throw new DAOException(new Message("msg.password.exists.in.password.dict"));				
				}
			}
					
		}		
		return flag;
	}
	
	/*
	 * get the Formatted date thet is specified in the configuration file as parameter:
	 * 'ACMDateFormat' entry of the configuration file specifies it.
	 */
	
		public synchronized String getFormattedDateAsSpecifiedInConfigFile(Timestamp dateVal){
		
	        String format = "";
	        int index = 0;
	        
	        // A missing ACMDateFormat yields "Error". It has no space, so it becomes the date
	        // part, matches no token, and the result is a single space.
	        String acmDateformat = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID", "ACMDateFormat", "Error");
	        String datePart = null;
	        String timePart=null;
	        String dateSeparator=null;
	        String timeSeparator=null;
	        String tokenValue = null;
	        
	       
	        
		// A null dateVal returns null.
		if(acmDateformat!=null && dateVal!=null){	
			
	        Calendar calendar  = Calendar.getInstance();
	                       
	     
	        calendar.setTime(dateVal);
	        
	        
	        // The first space splits the pattern into a date part and an optional time part.
	        index = acmDateformat.indexOf(" ");
	        if(index>-1){
	        	datePart = acmDateformat.substring(0, index);
	        	timePart = acmDateformat.substring(index+1);
	        }
	        else datePart = acmDateformat;
	
		    if(datePart!=null){
	    
		        // Leading letters are stripped and the next character becomes the separator.
		        // Example: "DD-MMM-YYYY" gives "-". The appended space makes an all-letter pattern
		        // use a space separator instead of failing on an empty substring.
		        dateSeparator = (datePart.replaceFirst("^[A-Za-z]+", "") + " ").substring(0,1);        
		        
		        if(dateSeparator!=null){
			        
		            StringTokenizer tokens = new StringTokenizer(datePart, dateSeparator);
		         
			        while(tokens.hasMoreTokens()){
			                
			            tokenValue = tokens.nextToken();
			             
			           // Tokens match case-insensitively and exactly, so MM and MMM are distinct.
			           // Unrecognized tokens add nothing. Day, month, hour, minute and second are
			           // zero-padded to two digits.
			           if(tokenValue.equalsIgnoreCase("DD")){
			            	String tempValue = (calendar.get(Calendar.DAY_OF_MONTH))+"";
			                
			                if(tempValue.length()==1){				        	
			                	    tempValue = "0"+tempValue;
			                }					                
							        
			                format+=tempValue+dateSeparator;				            
			                            
			            }
			             
			           if(tokenValue.equalsIgnoreCase("MM")){
			            	
			            	// Calendar.MONTH counts from 0, so 1 is added; the zero-based value
			            	// itself selects the three-letter name below.
			            	String tempValue = (calendar.get(Calendar.MONTH)+1)+"";
			                
					        if(tempValue.length()==1){
			                	    tempValue = "0"+tempValue;
			                }				                
			                format+=tempValue+dateSeparator;
			           }
			             
						if(tokenValue.equalsIgnoreCase("MMM")){
			            	switch(calendar.get(Calendar.MONTH)){
			                
				                case Calendar.JANUARY : format+="JAN"+dateSeparator; break;
				                case Calendar.FEBRUARY : format+="FEB"+dateSeparator; break;
				                case Calendar.MARCH : format+="MAR"+dateSeparator; break;
				                case Calendar.APRIL : format+="APR"+dateSeparator; break;
				                case Calendar.MAY : format+="MAY"+dateSeparator; break;
				                case Calendar.JUNE : format+="JUN"+dateSeparator; break;
				                case Calendar.JULY : format+="JUL"+dateSeparator; break;
				                case Calendar.AUGUST : format+="AUG"+dateSeparator; break;
				                case Calendar.SEPTEMBER : format+="SEP"+dateSeparator; break;
				                case Calendar.OCTOBER : format+="OCT"+dateSeparator; break;
				                case Calendar.NOVEMBER : format+="NOV"+dateSeparator; break;
				                case Calendar.DECEMBER : format+="DEC"+dateSeparator; break;                
			                
			            	}                
		            
			           	}
					             
			           if(tokenValue.equalsIgnoreCase("YY")){
			               String tempValue = calendar.get(Calendar.YEAR)+"";
					        
				        // Dropping the first two characters keeps the last two digits of a
				        // four-digit year.
				        format+=(tempValue.substring(2))+dateSeparator;
			           }
					             
			           if(tokenValue.equalsIgnoreCase("YYYY")){
			            	format+=(calendar.get(Calendar.YEAR))+dateSeparator;				            
				                        
			           }                        
			        }
			        
			        // Only the trailing separator is removed, and a space is then added even when
			        // no time part follows, so date-only results end in a space.
			        if (format.endsWith(dateSeparator)){
			        	format = format.substring(0, format.length() - 1);        	
			        }
			        
			        format += " ";
			   }
		    }
	        
	        if(timePart!=null){
	        	
	        	boolean haveFormat=false;
	        	// The time separator is the third character from the end, so the pattern must end
	        	// in a two-letter field. Example: "HH:MI:SS" gives ":". A time part shorter than
	        	// three characters makes substring throw.
	        	String tempTime = timePart.substring(timePart.length()-3, timePart.length()-2);
	           
	        	if(tempTime!=null){
			        timeSeparator = timePart.substring(timePart.length()-3, timePart.length()-2);
			        StringTokenizer tk = new StringTokenizer(timePart, timeSeparator);
				        
				   while(tk.hasMoreTokens()){
				        
				        tokenValue = tk.nextToken();
				        
				        // Both "HH" and "HH24" contain "HH"; HH24 prints the zero-padded 24-hour
				        // value.
				        if(tokenValue.indexOf("HH")>-1){
				            
				            String tempVal = calendar.get(Calendar.HOUR_OF_DAY)+"";
				            
				            if(tempVal.length()==1){
				        	
				        	    tempVal = "0"+tempVal;
				            }
				            
				            if(tokenValue.equalsIgnoreCase("HH24")){
				            	format+=tempVal+timeSeparator;				            
				                
				            }
				            if(tokenValue.equalsIgnoreCase("HH")){
				            	haveFormat = true;
				                
				            	// For plain HH, hours 13–23 lose 12, hour 0 prints "12", and hours
				            	// 1–12 stay as they are. Example: 13:05 prints "01", and 00:30
				            	// prints "12".
				            	if(calendar.get(Calendar.HOUR_OF_DAY)>12){
				            		tempVal = (calendar.get(Calendar.HOUR_OF_DAY)-12)+"";
				                    
				                    if(tempVal.length()==1){				        	
				                		tempVal = "0"+tempVal;
				                    }		
						            format+=tempVal+timeSeparator;
				            	}
				                	
				                else if(calendar.get(Calendar.HOUR_OF_DAY)==0){
						            format+="12"+timeSeparator;
				                }
				                else{
						            format+=tempVal+timeSeparator;
				                }
				            }
				        } 
				        
				        if(tokenValue.equalsIgnoreCase("MI")){
				            String tempVal = calendar.get(Calendar.MINUTE)+"";				            
				            if(tempVal.length()==1){				        	
				                tempVal = "0"+tempVal;
				            }				            
				            format+=tempVal+timeSeparator;
				        }
				        
				        if(tokenValue.equalsIgnoreCase("SS")){
				            String tempVal = calendar.get(Calendar.SECOND)+"";
				            
				            if(tempVal.length()==1){				        	
				                tempVal = "0"+tempVal;
				            }
				            format+=tempVal+timeSeparator;
				        }
				        
				    }
				    
				    if(format.endsWith(timeSeparator)){
				        
				        format = format.substring(0, format.length()-1);
				    }
				    
				    // The AM/PM suffix is added only for the plain HH token; hours from 12 upward
				    // count as PM.
				    if(haveFormat){
				    	if(calendar.get(Calendar.HOUR_OF_DAY)>=12){
				    		format+=" PM";
				    	}
				    	else format+=" AM";
				    }	        
			   }
	    }
		}	
		else{
				return null;
		}
		 return format;	
	}
	
		/*
		 * some other methods specific to the Resource to role access control like cookies etc.
		 */
		
		
		public boolean isCookieValid(HttpServletRequest request) {
		    
		    boolean isValid = false;
		    // The cookie counts as valid only when its value is non-null and non-empty.
		    String j_sessionId = getJsessionValueFromCookie(request);
		    
		    if((j_sessionId!=null) && (j_sessionId.length() > 0))
		    	
		    	isValid = true;
		    
		    return isValid;
		    
		}
		
		//**********************************************************
		 
		 //	 This method is used to get the JSession_Value from cookies, if cookie exists. otherwise
		 //				it returns null.
		 
		//***********************************************************
		
		
		public String getJsessionValueFromCookie(HttpServletRequest httpRequest) {
		    
		    Cookie cookie = null;
		    String j_sessionId = null;
		    Cookie[] cookies = null;
		    
		    // A null request leaves cookies null, so the result is null.
		    if(httpRequest != null)
		    	
		    	cookies = httpRequest.getCookies();
		    
		    if(cookies != null && cookies.length > 0) {
		        
		        for(int i = 0 ; i < cookies.length ; i++) {
		            
		            cookie = cookies[i];
		            
		            // Every cookie is scanned, so if the name repeats, the last matching value is
		            // returned.
		            if("AA_JSessionInfo_Cookie".equals(cookie.getName())){
		            
		            	j_sessionId = cookie.getValue();
		            }
		        }
		    }
		    
		    return j_sessionId;
		    
		}
		
		public void removeResourcesFromCacheList(String roleId) {
	    	// The per-role key is the shared prefix plus the role id; the same prefix is the group
	    	// name that removeAllResourcesFromCacheList flushes.
	    	CacheList.getInstance().flushKey("iTrust_Resource2RoleCacheKey"+roleId);
		}

		/**
		 * This method flushes out all the cached resources.
		 */
		public void removeAllResourcesFromCacheList() {
			CacheList.getInstance().flushGroup("iTrust_Resource2RoleCacheKey");
	    }
		
		public synchronized static Tools getInstance(){
			
			// The static instance is never assigned here, so each call builds a new Tools, and its
			// constructor calls init again.
			if(instance==null)
				return new Tools();
			else return instance;
		}
		private static Tools instance;
	
}
