/*
 * Ties each export type to a file extension, which toString also returns; getTempFileName builds a
 * name from ".temp" followed by that extension, and fromFileName returns the first format whose
 * extension ends the name, logging a warning and falling back to JSON when none matches.
 */
package lanratia.lapaapp;

public enum ExportFormat {
    JSON(".json"),
    ZIP(".zip");

    public final String extension;

    ExportFormat(String extension) {
        this.extension = extension;
    }

    public String getTempFileName() {
        return StringUtils.builder(".temp").append(this.extension).toString();
    }

    @Override
    public String toString() {
        return extension;
    }

    public static ExportFormat fromFileName(String fileName) {
        for (ExportFormat format: ExportFormat.values()) {
            if (fileName.endsWith(format.extension)) {
                return format;
            }
        }
        String message = StringUtils.concat("Unable to find correct extension for ", fileName);
        AppLogger.logger.warn(message);
        return JSON;
    }
}
