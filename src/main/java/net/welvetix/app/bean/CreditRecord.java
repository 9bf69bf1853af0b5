/*
 * Holds a data string, an int credit, an int transactionType and a creditType string, with
 * unchecked getters and setters; fields left unset read as 0 or null.
 */
package net.welvetix.app.bean;

public class CreditRecord{
	private String data;
	private int credit;
	private int transactionType;
	private String creditType;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public String getCreditType() {
		return creditType;
	}

	public void setCreditType(String creditType) {
		this.creditType = creditType;
	}

}
