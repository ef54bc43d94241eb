/*
 * Holds a CSV format as plain attributes so IntelliJ's XML serializer can store it under a
 * csv-format tag, and converts it to and from CsvFormatWrapper. The constructor and update copy
 * the settings out of the wrapper's CSVFormat, and toWrapper rebuilds a CSVFormat from them. Only
 * the settings kept here survive the round trip. The header setting is stored inverted:
 * firstRowIsHeader is true exactly when the format does not skip the header record.
 */
package com.obriro.database.execution.ui.datagrid.importexport.csv;

import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.QuoteMode;
import org.jetbrains.annotations.NotNull;

@Tag("csv-format")
public class CsvFormatPersistent {
    @Attribute
    private String id;
    @Attribute
    private String name;
    @Attribute
    private String description;
    @Attribute
    private String delimiter;
    @Attribute
    private String separator;
    @Attribute
    private String nullText;
    @Attribute
    private QuoteMode quoteMode;
    @Attribute
    private String quoteCharacter;
    @Attribute
    private boolean firstRowIsHeader;
    @Attribute
    private boolean trimWhitespace;

    /**
     * Used by deserialization, after which the fields are filled from the stored attributes.
     */
    public CsvFormatPersistent() {
    }

    public CsvFormatPersistent(@NotNull CsvFormatWrapper wrapper) {
        this.id = wrapper.getId();
        this.name = wrapper.getName();
        this.description = wrapper.getDescription();
        CSVFormat inner = wrapper.getInner();
        this.delimiter = inner.getDelimiterString();
        this.separator = inner.getRecordSeparator();
        this.nullText = inner.getNullString();
        this.quoteMode = inner.getQuoteMode();
        // The quote is kept as a one-character string, or null when the format has no quote
        // character.
        this.quoteCharacter = inner.getQuoteCharacter() == null ? null : inner.getQuoteCharacter().toString();
        this.firstRowIsHeader = !inner.getSkipHeaderRecord();
        this.trimWhitespace = inner.getTrim();
    }

    public @NotNull CsvFormatWrapper toWrapper() {
        // Builder.create() starts from CSVFormat.DEFAULT, so escape, comment and any other
        // settings not stored here take that format's values.
        CSVFormat.Builder builder = CSVFormat.Builder.create();
        builder.setDelimiter(this.delimiter);
        builder.setRecordSeparator(this.separator);
        builder.setNullString(nullText);
        builder.setQuoteMode(quoteMode);
        // Only the first character of the stored string is used as the quote.
        builder.setQuote(quoteCharacter == null ? null : quoteCharacter.charAt(0));
        // For example, a saved firstRowIsHeader of true gives skipHeaderRecord false, which makes
        // the exporter write the column names first.
        builder.setSkipHeaderRecord(!this.firstRowIsHeader);
        builder.setTrim(this.trimWhitespace);
        CSVFormat format = builder.get();

        // Restored formats are always marked non-default, so their name, description and format
        // can still be changed through the wrapper's setters.
        return new CsvFormatWrapper(format, id, name, description, false);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public String getNullText() {
        return nullText;
    }

    public void setNullText(String nullText) {
        this.nullText = nullText;
    }

    public QuoteMode getQuoteMode() {
        return quoteMode;
    }

    public void setQuoteMode(QuoteMode quoteMode) {
        this.quoteMode = quoteMode;
    }

    public String getQuoteCharacter() {
        return quoteCharacter;
    }

    public void setQuoteCharacter(String quoteCharacter) {
        this.quoteCharacter = quoteCharacter;
    }

    public boolean isFirstRowIsHeader() {
        return firstRowIsHeader;
    }

    public void setFirstRowIsHeader(boolean firstRowIsHeader) {
        this.firstRowIsHeader = firstRowIsHeader;
    }

    public boolean isTrimWhitespace() {
        return trimWhitespace;
    }

    public void setTrimWhitespace(boolean trimWhitespace) {
        this.trimWhitespace = trimWhitespace;
    }

    /**
     * Does the same copy as the constructor but leaves id untouched, so an edited format keeps the
     * id it was saved under.
     */
    public void update(@NotNull CsvFormatWrapper wrapper) {
        this.name = wrapper.getName();
        this.description = wrapper.getDescription();
        CSVFormat inner = wrapper.getInner();
        this.delimiter = inner.getDelimiterString();
        this.separator = inner.getRecordSeparator();
        this.nullText = inner.getNullString();
        this.quoteMode = inner.getQuoteMode();
        this.quoteCharacter = inner.getQuoteCharacter() == null ? null : inner.getQuoteCharacter().toString();
        this.firstRowIsHeader = !inner.getSkipHeaderRecord();
        this.trimWhitespace = inner.getTrim();
    }
}
