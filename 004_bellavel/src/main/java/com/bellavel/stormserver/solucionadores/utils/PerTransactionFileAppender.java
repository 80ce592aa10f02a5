package com.bellavel.stormserver.solucionadores.utils;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Writes to a file named after the current transaction. Until a transaction is set, the file name
 * is no_transaction.
 */
public class PerTransactionFileAppender extends FileAppender {
	
	private static final String EMPTY_TRANSACTION = "no_transaction";
	
	private String transaction;
	
	/**
	 * Set by setTransaction and cleared by subAppend after the next roll over.
	 */
	private boolean hasChanged = false;	
	
	public PerTransactionFileAppender() {
		transaction = EMPTY_TRANSACTION;
		// Change the file name too
		super.setFile(EMPTY_TRANSACTION);
	}
	
	/**
	 * Instantiate a <code>PerTransactionFileAppender</code> and open the file
	 * designated by <code>filename</code>. The opened filename will become the
	 * ouput destination for this appender.
	 * 
	 * <p>
	 * If the <code>append</code> parameter is true, the file will be appended
	 * to. Otherwise, the file desginated by <code>filename</code> will be
	 * truncated before being opened.
	 * </p>
	 */
	public PerTransactionFileAppender(Layout layout, String filename,
			boolean append) throws IOException {
		// The file name passed in is replaced by no_transaction after the superclass constructor
		// runs.
		super(layout, filename, append);
		// Set default transaction to the basic file name
		transaction = EMPTY_TRANSACTION;
		// Change the file name too.
		super.setFile(EMPTY_TRANSACTION);
	}
	
	/**
	 * Instantiate a <code>PerTransactionFileAppender</code> and open the file
	 * designated by <code>filename</code>. The opened filename will become the
	 * ouput destination for this appender.
	 * 
	 * <p>
	 * The file will be appended to.
	 * </p>
	 */
	public PerTransactionFileAppender(Layout layout, String filename)
			throws IOException {
		super(layout, filename);
		// Set default transaction to the basic file name
		transaction = EMPTY_TRANSACTION;
		// Change the file name too;
		super.setFile(EMPTY_TRANSACTION);
	}
	
	/**
	 * Roll over the log files using a new transaction name
	 */
	public void rollOver() {

		// Runs from subAppend after setTransaction changed the name. A no_transaction file is
		// renamed to the new transaction's name before that name is opened.
		if (qw != null) {
			LogLog.debug("rolling over count="
					+ ((CountingQuietWriter) qw).getCount());
		}
		LogLog.debug("transaction=" + transaction);

		// close current file
		this.closeFile();
		
		// Handle empty transactions
		boolean renamed = false;
		if (EMPTY_TRANSACTION.equals(fileName)) {
			LogLog.debug("renaming because of empty transaction=" + fileName);
			// The old file name was empty (a transaction was not started at the
			// time)
			
			File file = new File(fileName);
			File target = new File(transaction);
			
			renamed = file.renameTo(target);
			
		}

		LogLog.debug("filename before=" + fileName);
		// Change the file name
		super.setFile(transaction);
		LogLog.debug("filename after=" + fileName);
		
		// Open the new file
		try {
			// A renamed no_transaction file is appended to; otherwise an existing file with this
			// name is truncated when opened.
			setFile(fileName, renamed, bufferedIO, bufferSize);
		} catch (IOException e) {
			LogLog.error("setFile(" + fileName + ", false) call failed.", e);
		}

	}

	
	/**
	 * Opens the file with the appender's own buffering settings and, when
	 * appending, starts the byte count at the current file length
	 */
	public synchronized void setFile(String fileName, boolean append,
			boolean bufferedIO, int bufferSize) throws IOException {
		super.setFile(fileName, append, this.bufferedIO, this.bufferSize);
		if (append) {
			File f = new File(fileName);
			((CountingQuietWriter) qw).setCount(f.length());
		}

	}

	// Use a counting writer so the written size can be reported on roll over
	protected void setQWForFiles(Writer writer) {
		this.qw = new CountingQuietWriter(writer, errorHandler);
	}

	protected void subAppend(LoggingEvent event) {

		// If our transaction name changed, roll over the files and continue
		if (hasChanged) {
			// The file switch is deferred to the next logged event rather than done in
			// setTransaction.
			this.rollOver();
		}
		// reset for the next log attempt
		hasChanged = false;
		if (qw == null) {
			return;
		}
		super.subAppend(event);
	}

	public String getTransaction() {
		return transaction;
	}

	/**
	 * If the <code>transaction</code> is changed a roll over operation
	 * will be performed before the next append attempt is made
	 * @param transaction
	 */
	public synchronized void setTransaction(String transaction) {
		// Only operate if something changed.
		if (transaction != null && ( ! transaction.equals(this.transaction)) ) {
			// A null or unchanged name leaves hasChanged as it was.
			this.hasChanged = true;
			this.transaction = transaction;
		} 
		LogLog.debug("Set the transaction to " + transaction + " and hasChanged " + hasChanged );
		
	}

}
