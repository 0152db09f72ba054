/*
 * A scheduled job that reads the inactivity limit in days from config, defaulting to 90, and asks
 * a fresh AccessVerifier to inactivate users whose last login is older than that limit. It then
 * closes the verifier and writes an audit message with the run time.
 */
package com.galvedor.itrust.aa.scheduledTasks;

import com.galvedor.iframe.commons.logging.Logger;
import com.galvedor.iframe.commons.scheduler.IJob;
import com.galvedor.itrust.aa.AccessVerifier;
import com.galvedor.itrust.aa.AccessVerifierManager;
import com.galvedor.itrust.aa.util.PropertiesManager;

import java.util.Date;

public class iTrustCheckUserInactiveStatusJob implements IJob {

	AccessVerifier		AV 						= null;
	int 				sMaxAllowedDays 		= 0;	
	private transient Logger log = Logger.getLogger(this.getClass());
	
	public iTrustCheckUserInactiveStatusJob(){}
  
	public void execute() {
		
		PropertiesManager.init("iTrust_ConfigPropertiesID", "itrust-config");
    	// The local variable shadows the field, so the field keeps its initial 0, and only this
    	// local value is passed on.
    	int sMaxAllowedDays = PropertiesManager.getPropertyAsInt("iTrust_ConfigPropertiesID", "MaxNoOfInactiveDaysAllowedSinceLastLogin", 90);
    	
		// Each run gets a new verifier and stores it in the field; it is closed once the check
		// returns.
		this.AV = AccessVerifierManager.getNewAccessVerifier();		
    	this.AV.checkAndInactivateUserStatusBasedOnLastLoginDate(sMaxAllowedDays);
    	this.AV.close();
    	if(log.isInfoEnabled()) {
    		log.audit("iTrustCheckUserInactiveStatusJob was invoked at " + new Date());
    	}
	}
}
