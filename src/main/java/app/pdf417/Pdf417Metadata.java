/*
 * Mutable holder for PDF417 segment metadata that is filled in through setters. Only fileId and
 * lastSegment can be read back here. Pdf417Reader attaches an instance to its results as
 * PDF417_EXTRA_METADATA.
 */
package app.pdf417;

public final class Pdf417Metadata {

  private int segmentIndex;
  private String fileId;
  private boolean lastSegment;
  /**
   * segmentCount, timestamp, fileSize and checksum start at -1 until set, while segmentIndex
   * starts at 0 and the reference fields start at null.
   */
  private int segmentCount = -1;
  private String sender;
  private String addressee;
  private String fileName;
  private long timestamp = -1;
  private long fileSize = -1;
  private int checksum = -1;
  private int[] optionalData;

  public String getFileId() {
    return fileId;
  }

  public boolean isLastSegment() {
    return lastSegment;
  }

  public void setAddressee(String addressee) {
    this.addressee = addressee;
  }

  public void setChecksum(int checksum) {
    this.checksum = checksum;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setLastSegment(boolean lastSegment) {
    this.lastSegment = lastSegment;
  }

  @Deprecated
  public void setOptionalData(int[] optionalData) {
    // Stores the caller's array reference as given, so later changes to that array show through
    // this object.
    this.optionalData = optionalData;
  }

  public void setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
  }

  public void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }
}
