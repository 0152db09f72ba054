/*
 * Builds the AccessVerifier implementation chosen by configuration: it reads the comma-separated
 * DataSourcesInUse property, takes only its first entry, looks that entry up as another property
 * to get a class name, and instantiates that class by reflection. For example, a value of "A,B"
 * makes it read property "A" and load the class that property names.
 */
package com.galvedor.itrust.aa;

import com.galvedor.itrust.aa.util.PropertiesManager;

import java.util.StringTokenizer;

public class AccessVerifierManager{

  //Return a new AccessVerifier used to look up mappings
  public static synchronized  AccessVerifier getNewAccessVerifier(){
    AccessVerifier aVerifier = null ;
    PropertiesManager.init("iTrust_ConfigPropertiesID", "itrust-config");
    //From ITrust Config Properties File
    StringTokenizer tokenizer = new StringTokenizer(PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID","DataSourcesInUse","Error"),",");
    int numOfTry = 0;
    while (tokenizer==null && numOfTry < 3) {
    	numOfTry++;
    	tokenizer = new StringTokenizer(PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID","DataSourcesInUse","Error"),",");
    }
    if (tokenizer!=null && tokenizer.hasMoreTokens()){
      try{
        String className = PropertiesManager.getPropertyAsString("iTrust_ConfigPropertiesID",tokenizer.nextToken(),"Error");
        aVerifier = (AccessVerifier)Class.forName(className).newInstance();
      } catch (ClassNotFoundException ex){
        System.out.println("AAFilter.Instance Class not Found : Error Code => " + ex);
      } catch (InstantiationException ex){
        System.out.println("AAFilter.Instance Class cannot be instantiated : Error Code => " + ex);
      }catch (IllegalAccessException ex){
        System.out.println("AAFilter.Instance Class not accessible : Error Code => " + ex);
      }
    }
    return aVerifier ;
  }//End of Method


}
