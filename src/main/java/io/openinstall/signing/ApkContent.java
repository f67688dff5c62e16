/*
 * Holds a parsed end record and, when the file had one, a signing block, and routes comment bytes
 * to whichever is present. With a signing block the bytes become one of its id-keyed entries;
 * without one they go into the end record's comment. copy and clone build a new holder from copies
 * of both parts.
 */
package io.openinstall.signing;

public class ApkContent implements Cloneable {

    private final EndRecord endRecord;
    private final SigningBlock signingBlock;

    public ApkContent(SigningBlock signingBlock, EndRecord endRecord) {
        this.endRecord = endRecord;
        this.signingBlock = signingBlock;
    }

    public ApkContent(EndRecord endRecord) {
        this(null, endRecord);
    }

    public EndRecord getEndRecord() {
        return endRecord;
    }

    public void setComment(byte[] comment) {
        if (signingBlock != null) {
            signingBlock.setV2Block(comment);
        } else {
            endRecord.setComment(comment);
        }
    }

    public SigningBlock getSigningBlock() {
        return signingBlock;
    }

    /**
     * Returns null when the signing block has no entry under its fixed id, even if the end record
     * holds a comment.
     */
    public byte[] getComment() {
        if (signingBlock != null) {
            return signingBlock.getV2Block();
        } else {
            return endRecord.comment;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public ApkContent copy() {
        SigningBlock newSigningBlock = signingBlock == null ? null : signingBlock.copy();
        EndRecord newEndRecord = endRecord.copy();
        return new ApkContent(newSigningBlock, newEndRecord);
    }
}
