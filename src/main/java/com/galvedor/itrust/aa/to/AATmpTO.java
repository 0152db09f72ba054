/*
 * Holds loosely typed values in numbered slots: five strings, five ints, one long, five timestamps
 * and two KeyValueTypeList values. Each slot has one getter/setter pair named by a type prefix
 * (S_, I_, Lg_, D_, L_) and a slot number. No accessor reads or changes any other slot, so the
 * slots are independent and no call order is required.
 */
package com.galvedor.itrust.aa.to;

import com.galvedor.iframe.base.eis.dao.BaseTO;
import com.galvedor.iframe.commons.datastruct.KeyValueTypeList;

import java.sql.Timestamp;

/**
 * Transfer object with generic string, int, long, date and list value slots.
 */
public class AATmpTO extends BaseTO {

	protected String stringValue1 = null;

	protected String stringValue2 = null;

	protected String stringValue3 = null;

	protected String stringValue4 = null;

	protected String stringValue5 = null;

	protected int intValue1 = 0;

	protected int intValue2 = 0;

	protected int intValue3 = 0;

	protected int intValue4 = 0;

	protected int intValue5 = 0;

	/**
	 * The timestamp slots start at Timestamp(0), the epoch, rather than null, so their getters
	 * return a non-null value until a caller stores null.
	 */
	protected Timestamp dateValue1 = new Timestamp(0);

	protected Timestamp dateValue2 = new Timestamp(0);

	protected Timestamp dateValue3 = new Timestamp(0);

	protected Timestamp dateValue4 = new Timestamp(0);

	protected Timestamp dateValue5 = new Timestamp(0);

	/**
	 * The list slots, unlike the date slots, start as null, so callers must check getL_var1 and
	 * getL_var2 before use.
	 */
	protected KeyValueTypeList listValue1 = null;

	protected KeyValueTypeList listValue2 = null;

	protected long longValue1 = 0;

	/**
	 * Accessor names do not follow the field names: the S_var1 getter and setter map to
	 * stringValue1, the I_var slots to intValue, Lg_var1 to longValue1, D_var to dateValue and
	 * L_var to listValue.
	 */
	public void setS_var1(String stringValue1) {
		this.stringValue1 = stringValue1;
	}

	public String getS_var1() {
		return stringValue1;
	}

	public void setS_var2(String stringValue2) {
		this.stringValue2 = stringValue2;
	}

	public String getS_var2() {
		return stringValue2;
	}

	public void setS_var3(String stringValue3) {
		this.stringValue3 = stringValue3;
	}

	public String getS_var3() {
		return stringValue3;
	}

	public void setS_var4(String stringValue4) {
		this.stringValue4 = stringValue4;
	}

	public String getS_var4() {
		return stringValue4;
	}

	public void setS_var5(String stringValue5) {
		this.stringValue5 = stringValue5;
	}

	public String getS_var5() {
		return stringValue5;
	}

	public void setI_var1(int intValue1) {
		this.intValue1 = intValue1;
	}

	public int getI_var1() {
		return intValue1;
	}

	public void setI_var2(int intValue2) {
		this.intValue2 = intValue2;
	}

	public int getI_var2() {
		return intValue2;
	}

	public void setI_var3(int intValue3) {
		this.intValue3 = intValue3;
	}

	public int getI_var3() {
		return intValue3;
	}

	public void setI_var4(int intValue4) {
		this.intValue4 = intValue4;
	}

	public int getI_var4() {
		return intValue4;
	}

	public void setI_var5(int intValue5) {
		this.intValue5 = intValue5;
	}

	public int getI_var5() {
		return intValue5;
	}

	public void setLg_var1(long longValue1) {
		this.longValue1 = longValue1;
	}

	public long getLg_var1() {
		return longValue1;
	}

	/**
	 * The setter stores the given reference without copying it, so later changes the caller makes
	 * to that Timestamp also show through this slot.
	 */
	public void setD_var1(Timestamp dateValue1) {
		this.dateValue1 = dateValue1;
	}

	public Timestamp getD_var1() {
		return dateValue1;
	}

	public void setD_var2(Timestamp dateValue2) {
		this.dateValue2 = dateValue2;
	}

	public Timestamp getD_var2() {
		return dateValue2;
	}

	public void setD_var3(Timestamp dateValue3) {
		this.dateValue3 = dateValue3;
	}

	public Timestamp getD_var3() {
		return dateValue3;
	}

	public void setD_var4(Timestamp dateValue4) {
		this.dateValue4 = dateValue4;
	}

	public Timestamp getD_var4() {
		return dateValue4;
	}

	public void setD_var5(Timestamp dateValue5) {
		this.dateValue5 = dateValue5;
	}

	public Timestamp getD_var5() {
		return dateValue5;
	}

	public void setL_var1(KeyValueTypeList listValue1) {
		this.listValue1 = listValue1;
	}

	public KeyValueTypeList getL_var1() {
		return listValue1;
	}

	public void setL_var2(KeyValueTypeList listValue2) {
		this.listValue2 = listValue2;
	}

	public KeyValueTypeList getL_var2() {
		return listValue2;
	}

	/**
	 * Returns a fixed label and shows none of the slot contents.
	 */
	public String toString() {
		return "AATmpTO";
	}

}
