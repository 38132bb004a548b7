/*
 * Holds one term's transactions. Gson fills termId, yearStudy and the transactions array from
 * JSON, while data is a separate list that add and remove build up. getCloneWithEmptyData copies
 * the term's identity with an empty list, so another list can be filled under the same term.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TransactionTerm {

	@SerializedName("TermID")
	public String termId;

	@SerializedName("YearStudy")
	public String yearStudy;

	@SerializedName("Transactions")
	public Transaction[] transactions;

	public ArrayList<Transaction> data;

	public void add(Transaction transaction) {
		if (data == null) {
			data = new ArrayList<Transaction>();
		}
		data.add(transaction);
	}
	
	/**
	 * Like add, this creates the list when it is null, so calling remove first never throws.
	 * Removal matches by Transaction's equals.
	 */
	public void remove(Transaction transaction) {
		if (data == null) {
			data = new ArrayList<Transaction>();
		}
		data.remove(transaction);
	}

	public TransactionTerm getCloneWithEmptyData() {
		TransactionTerm term = new TransactionTerm();
		term.termId = termId;
		term.yearStudy = yearStudy;
		term.data = new ArrayList<Transaction>();
		return term;
	}

}
