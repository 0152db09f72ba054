/*
 * Holds a user's identity and account details as a plain bean, with each date field reachable
 * either as a Date or as a dd/MM/yyyy string. The AsString setters parse through the shared
 * oDateFormat and then go through the matching Date setter, while the AsString getters format the
 * stored Date back. A null or empty string clears the date. SimpleLoginModule's logout finds
 * instances of this class among a Subject's public credentials and removes them.
 */
package com.galvedor.itrust.aa.authz;

import com.galvedor.iframe.commons.logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SimpleCredential {
	/**
	 * One logger for all instances, used only to report date strings that fail to parse.
	 */
	private static transient Logger log = Logger.getLogger(SimpleCredential.class);
	
	/**
	 * One formatter per instance serves every AsString setter and getter, so parsing and
	 * formatting agree on day, month and four-digit year order. A parsed value carries midnight of
	 * that day in the JVM default time zone, and any time of day is dropped when formatting.
	 */
	protected SimpleDateFormat oDateFormat = new SimpleDateFormat("dd/MM/yyyy");
	
	protected String sSubjectId;
	protected String sFirstName;
	protected String sLastName;
	protected String sEmail;
	protected Date dtEffective;
	protected Date dtExpiry;
	protected String sStatus;
	protected Date dtLastLogin;
	protected String sCreatedBy;
	protected Date dtCreated;
	protected String sUpdatedBy;
	protected Date dtUpdated;
	/**
	 * Starts at 0 and changes only through setVersion; nothing in this class increments it.
	 */
	protected int iVersion;
	
	//constructor(s)
	public SimpleCredential() {
		super();
		
		// Every reference field starts null, which the AsString getters turn into a null return
		// rather than a formatted string.
		sSubjectId = null;
		sFirstName = null;
		sLastName = null;
		sEmail = null;

		dtEffective = null; 
		dtExpiry = null;
		sStatus = null;
		
		dtLastLogin = null;
		
		sCreatedBy = null;
		dtCreated = null;
		
		sUpdatedBy = null;
		dtUpdated = null;
		
		iVersion = 0; 
	}
	
	//subject id
	public void setSubjectId(String _sSubjectId) {
		sSubjectId = _sSubjectId;
	}
	
	public String getSubjectId() {
		return(sSubjectId);
	}
	
	//first name
	public void setFirstName(String _sFirstName) {
		sFirstName = _sFirstName;
	}
	
	public String getFirstName() {
		return(sFirstName);
	}

	//last name
	public void setLastName(String _sLastName) {
		sLastName = _sLastName;
	}
	
	public String getLastName() {
		return(sLastName);
	}
	
	//email
	public void setEmail(String _sEmail) {
		sEmail = _sEmail;
	}
	
	public String getEmail() {
		return(sEmail);
	}
	
	//effective date
	public void setEffectiveDateAsString(String _sEffectiveDateAsString) {
		try {
			// Null and "" both clear the date. A string that fails to parse throws inside the try,
			// is logged, and leaves the previous effective date unchanged because setEffectiveDate
			// is never reached.
			if(_sEffectiveDateAsString != null && !_sEffectiveDateAsString.equals(""))
				setEffectiveDate(oDateFormat.parse(_sEffectiveDateAsString));
			else
				setEffectiveDate(null);
		}
		catch(Exception e) {
			if (log.isErrorEnabled()) {
				log.error(new StringBuffer().append("SimpleCredential.setEffectiveDateasString,Error Code => ").append(e).toString());
			}
		}
	}
	
	public String getEffectiveDateAsString() {
		// Checking for null first keeps format from being handed a missing date, so callers get
		// null instead of an exception.
		if(getEffectiveDate() == null)
			return(null);
		
		return(oDateFormat.format(getEffectiveDate()));
	}
	
	public void setEffectiveDate(Date _dtEffective) {
		dtEffective = _dtEffective;
	}
	
	public Date getEffectiveDate() {
		return(dtEffective);
	}
	
	//expiry date
	public void setExpiryDateAsString(String _sExpiryDateAsString) {
		try {
			// Same rules as the effective date: a blank value clears it, and an unparseable value
			// is logged and the old expiry kept.
			if(_sExpiryDateAsString != null && !_sExpiryDateAsString.equals(""))
				setExpiryDate(oDateFormat.parse(_sExpiryDateAsString));
			else
				setExpiryDate(null);
		}
		catch(Exception e) {
			if (log.isErrorEnabled()) {
				log.error(new StringBuffer().append("SimpleCredential.setExpiryDateAsString, Error Code => ").append(e).toString());
			}
		}
	}
	
	public String getExpiryDateAsString() {
		if(getExpiryDate() == null)
			return(null);
		return(oDateFormat.format(getExpiryDate()));
	}
	
	public void setExpiryDate(Date _dtExpiry) {
		dtExpiry = _dtExpiry;
	}
	
	public Date getExpiryDate() {
		return(dtExpiry);
	}
	
	//status
	public void setStatus(String _sStatus) {
		sStatus = _sStatus;
	}
	
	public String getStatus() {
		return(sStatus);
	}	
	
	//last login
	public void setLastLoginDateAsString(String _sLastLoginDate) {
		// There is no string getter for the last login, so a value set here can only be read back
		// as a Date.
		try {
			if(_sLastLoginDate != null && !_sLastLoginDate.equals(""))
				setLastLoginDate(oDateFormat.parse(_sLastLoginDate));
			else
				setLastLoginDate(null);
		}
		catch(Exception e) {
			if (log.isErrorEnabled()) {
				log.error(new StringBuffer().append("SimpleCredential.setLastLoginDateAsString, Error Code => ").append(e).toString());
			}
		}
	}
	
	public void setLastLoginDate(Date _dtLastLogin) {
		dtLastLogin = _dtLastLogin;
	}
	
	public Date getLastLoginDate() {
		return(dtLastLogin);
	}	

	//created by
	public void setCreatedBy(String _sCreatedBy) {
		sCreatedBy = _sCreatedBy;
	}
	
	public String getCreatedBy() {
		return(sCreatedBy);
	}

	//created date
	public void setCreatedDateAsString(String _sCreatedDate) {
		try {
			// A blank value clears the created date; a parse failure is logged and keeps the old
			// one.
			if(_sCreatedDate != null && !_sCreatedDate.equals(""))
				setCreatedDate(oDateFormat.parse(_sCreatedDate));
			else
				setCreatedDate(null);
		}
		catch(Exception e) {
			if (log.isErrorEnabled()) {
				log.error(new StringBuffer().append("SimpleCredential.setCreatedDateAsString,Error Code => ").append(e).toString());
			}
		}
	}
	
	public void setCreatedDate(Date _dtCreated) {
		dtCreated = _dtCreated;
	}	
	
	public Date getCreatedDate() {
		return(dtCreated);
	}
	
	//updated by
	public void setUpdatedBy(String _sUpdatedBy) {
		sUpdatedBy = _sUpdatedBy;
	}
	
	public String getUpdatedBy() {
		return(sUpdatedBy);
	}
	
	//updated date
	public void setUpdatedDateAsString(String _sUpdatedDate) {
		try {
			// A blank value clears the updated date; a parse failure is logged and keeps the old
			// one.
			if(_sUpdatedDate != null && !_sUpdatedDate.equals(""))
				setUpdatedDate(oDateFormat.parse(_sUpdatedDate));
			else
				setUpdatedDate(null);
		}
		catch(Exception e) {
			if (log.isErrorEnabled()) {
				log.error(new StringBuffer().append("SimpleCredential.setUpdatedDateAsString, Error Code => ").append(e).toString());
			}
		}
	}
	
	public void setUpdatedDate(Date _dtUpdated) {
		dtUpdated = _dtUpdated;
	}	
	
	public Date getUpdatedDate() {
		return(dtUpdated);
	}
	
	//version
	public void setVersion(int _iVersion) {
		iVersion = _iVersion;
	}
	
	public int getVersion() {
		return(iVersion);
	}

	public String toString() {
		// Only the subject id, names and email appear; dates, status, audit fields and version are
		// left out. A null field prints as "null", since StringBuffer.append renders null that
		// way.
		return (new StringBuffer()
		.append("CREDENTIAL: [")
		.append("subject_id=").append(sSubjectId).append(",")
		.append("first name=").append(sFirstName).append(",")
		.append("last name=").append(sLastName).append(",")
		.append("email=").append(sEmail).append("]").toString());
	}
}
