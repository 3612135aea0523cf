package com.sb.inviter.helpers;

import java.io.Reader;

import au.com.bytecode.opencsv.CSVReader;

/**
 * Reads the seed CSV assets: readNext gives the next record, quotes handled, null at the end.
 */
public class CsvHelper extends CSVReader {

	public CsvHelper(Reader reader) {
		super(reader);
	}
}
