/*
 * Defines a protocol-buffer lite message for a protection-system data block: key IDs, a payload,
 * provider and content strings, crypto-period and track numbers, a type and an algorithm enum, and
 * a repeated nested SubsampleEntry message. Bytes come in through parseFrom, which hands
 * DEFAULT_INSTANCE to the protobuf runtime. The runtime then calls dynamicMethod, whose
 * MERGE_FROM_STREAM case reads tags one at a time, stores each value in its field and sets that
 * field's bit in bitField0_. Output runs the other way: getSerializedSize and writeTo test the
 * same bits, so only fields marked present are sized and written, in field-number order. The
 * Builder classes start from DEFAULT_INSTANCE, and the enums turn wire numbers into constants or
 * null.
 */
package com.calladex.widevine;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.List;

/**
 * Message object in which each singular field is paired with one bit of bitField0_. A field counts
 * as set only when its bit is on, not when its value differs from the default, so a field
 * explicitly written as zero or empty is still reported and written back out.
 */
public final class WidevineCenc$WidevinePsshData extends GeneratedMessageLite<WidevineCenc$WidevinePsshData, WidevineCenc$WidevinePsshData.Builder> implements MessageLiteOrBuilder {
    /**
     * Holds the raw wire number of the Algorithm enum. When it is set by parsing, it is always a
     * number that Algorithm.forNumber accepts, because unknown numbers are diverted before this
     * field is written.
     */
    private int algorithm_;
    /**
     * Presence bits: 1 payload, 2 cryptoPeriodIndex, 4 trackIndex, 8 cryptoPeriodSeconds, 16 type,
     * 32 sequenceNumber, 64 algorithm, 128 provider, 256 contentId, 512 trackType, 1024 extraData.
     * The repeated fields have no bit, and an empty list means the field is absent.
     */
    private int bitField0_;
    private String contentId_;
    private int cryptoPeriodIndex_;
    private int cryptoPeriodSeconds_;
    private ByteString extraData_;
    /**
     * One element per field-13 occurrence read from the wire, kept in wire order with duplicates.
     */
    private Internal.ProtobufList<ByteString> extraKeyIds_;
    private ByteString payload_;
    private String provider_;
    private int sequenceNumber_;
    /**
     * One parsed SubsampleEntry per field-14 occurrence, in wire order.
     */
    private Internal.ProtobufList<WidevineCenc$WidevinePsshData.SubsampleEntry> subsamples_;
    private String trackType_;
    private int trackIndex_;
    /**
     * Raw wire number of the Type enum. As with algorithm_, parsing stores it only when
     * Type.forNumber accepts it.
     */
    private int type_;
    /**
     * One element per field-2 occurrence, kept in wire order with duplicates.
     */
    private Internal.ProtobufList<ByteString> keyIds_;
    /**
     * Shared empty message created in the static block. parseFrom, the GET_DEFAULT_INSTANCE case
     * and both Builder constructors all start from it.
     */
    private static final WidevineCenc$WidevinePsshData DEFAULT_INSTANCE;
    /**
     * Created lazily by the GET_PARSER case. It is volatile so that the double-checked lock there
     * publishes a fully built parser to other threads.
     */
    private static volatile Parser<WidevineCenc$WidevinePsshData> PARSER;

    /**
     * Gives the string fields empty strings and the bytes fields ByteString.EMPTY, so an unset
     * field reads as empty rather than null. The int fields keep Java's default of zero, and none
     * of this sets a bit in bitField0_.
     */
    private WidevineCenc$WidevinePsshData() {
        this.keyIds_ = GeneratedMessageLite.f();
        this.payload_ = ByteString.EMPTY;
        this.extraKeyIds_ = GeneratedMessageLite.f();
        this.subsamples_ = GeneratedMessageLite.f();
        this.provider_ = "";
        this.contentId_ = "";
        this.trackType_ = "";
        this.extraData_ = ByteString.EMPTY;
    }

    /**
     * Parses one complete serialized message through the runtime, which drives the
     * MERGE_FROM_STREAM case. Malformed bytes surface as InvalidProtocolBufferException.
     */
    public static WidevineCenc$WidevinePsshData parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Replaces the key ID at an index that must already exist, so this method cannot grow the
     * list. A null value is rejected before the list is touched, which leaves the message
     * unchanged.
     */
    private void setKeyIdAt(int index, ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        // The list is swapped for the result of mutableCopy first whenever V0 reports false, so
        // set is applied to that copy.
        this.ensureKeyIdsMutable();
        this.keyIds_.set(index, value);
    }

    /**
     * Replaces keyIds_ with GeneratedMessageLite.mutableCopy of itself when V0 returns false, and
     * otherwise leaves it as it is. The field-2, field-13 and field-14 branches of
     * MERGE_FROM_STREAM repeat the same check inline for their own lists.
     */
    private void ensureKeyIdsMutable() {
        if (!this.keyIds_.V0()) {
            this.keyIds_ = GeneratedMessageLite.mutableCopy(this.keyIds_);
        }
    }

    /**
     * Returns the field itself, not a copy.
     */
    public List<ByteString> getExtraKeyIdList() {
        return this.extraKeyIds_;
    }

    /**
     * An index outside the list makes List.get throw IndexOutOfBoundsException.
     */
    public ByteString getKeyId(int index) {
        return this.keyIds_.get(index);
    }

    public List<ByteString> getKeyIdList() {
        return this.keyIds_;
    }

    /**
     * Returns an empty string, not null, when field 6 was never read, so use hasTrackType to tell
     * an absent field from an empty one.
     */
    @Deprecated
    public String getTrackType() {
        return this.trackType_;
    }

    @Deprecated
    public String getProvider() {
        return this.provider_;
    }

    @Deprecated
    public String getContentId() {
        return this.contentId_;
    }

    @Deprecated
    public boolean hasAlgorithm() {
        return (this.bitField0_ & 64) == 64;
    }

    public boolean hasPayload() {
        return (this.bitField0_ & 1) == 1;
    }

    /**
     * Reading tag 56 sets bit 2, so after parsing a message that carries cryptoPeriodIndex 0, this
     * still returns true even though the value is zero.
     */
    public boolean hasCryptoPeriodIndex() {
        return (this.bitField0_ & 2) == 2;
    }

    public boolean hasCryptoPeriodSeconds() {
        return (this.bitField0_ & 8) == 8;
    }

    @Deprecated
    public boolean hasExtraData() {
        return (this.bitField0_ & 1024) == 1024;
    }

    public boolean hasSequenceNumber() {
        return (this.bitField0_ & 32) == 32;
    }

    @Deprecated
    public boolean hasTrackType() {
        return (this.bitField0_ & 512) == 512;
    }

    public boolean hasTrackIndex() {
        return (this.bitField0_ & 4) == 4;
    }

    @Deprecated
    public boolean hasProvider() {
        return (this.bitField0_ & 128) == 128;
    }

    @Deprecated
    public boolean hasContentId() {
        return (this.bitField0_ & 256) == 256;
    }

    /**
     * Single entry point the protobuf runtime uses for creating, merging, parsing and looking up
     * the parser. The method argument picks the case, and arg0 and arg1 carry inputs for that
     * case. Any method with no case falls out of the switch to UnsupportedOperationException.
     */
    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new WidevineCenc$WidevinePsshData();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            // Only the three repeated lists get a call here. The singular fields are plain values,
            // strings and ByteStrings, which need no step.
            case MAKE_IMMUTABLE: {
                this.keyIds_.y();
                this.extraKeyIds_.y();
                this.subsamples_.y();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            // arg0 is the visitor and arg1 the other message. Each singular field is passed
            // together with both presence flags so the visitor can choose which value to keep, and
            // the lists go through visitList.
            case VISIT: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
                WidevineCenc$WidevinePsshData other = (WidevineCenc$WidevinePsshData)arg1;
                this.keyIds_ = visitor.visitList(this.keyIds_, other.keyIds_);
                this.payload_ = visitor.visitByteString(this.hasPayload(), this.payload_, other.hasPayload(), other.payload_);
                this.cryptoPeriodIndex_ = visitor.visitInt(this.hasCryptoPeriodIndex(), this.cryptoPeriodIndex_, other.hasCryptoPeriodIndex(), other.cryptoPeriodIndex_);
                this.trackIndex_ = visitor.visitInt(this.hasTrackIndex(), this.trackIndex_, other.hasTrackIndex(), other.trackIndex_);
                this.cryptoPeriodSeconds_ = visitor.visitInt(this.hasCryptoPeriodSeconds(), this.cryptoPeriodSeconds_, other.hasCryptoPeriodSeconds(), other.cryptoPeriodSeconds_);
                this.type_ = visitor.visitInt(this.hasType(), this.type_, other.hasType(), other.type_);
                this.sequenceNumber_ = visitor.visitInt(this.hasSequenceNumber(), this.sequenceNumber_, other.hasSequenceNumber(), other.sequenceNumber_);
                this.extraKeyIds_ = visitor.visitList(this.extraKeyIds_, other.extraKeyIds_);
                this.subsamples_ = visitor.visitList(this.subsamples_, other.subsamples_);
                this.algorithm_ = visitor.visitInt(this.hasAlgorithm(), this.algorithm_, other.hasAlgorithm(), other.algorithm_);
                this.provider_ = visitor.visitString(this.hasProvider(), this.provider_, other.hasProvider(), other.provider_);
                this.contentId_ = visitor.visitString(this.hasContentId(), this.contentId_, other.hasContentId(), other.contentId_);
                this.trackType_ = visitor.visitString(this.hasTrackType(), this.trackType_, other.hasTrackType(), other.trackType_);
                this.extraData_ = visitor.visitByteString(this.hasExtraData(), this.extraData_, other.hasExtraData(), other.extraData_);
                // Presence bits are combined only for the merge visitor. For example, merging a
                // message with bit 1 into one with bit 2 gives bitField0_ 3, so both payload and
                // cryptoPeriodIndex report present. Other visitors leave the bits untouched.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            }
            // Reads until tag 0 ends the input or parseUnknownField stops the loop. A later
            // singular value overwrites one already held, while a repeated value extends its list,
            // so this one path serves both a fresh parse and a merge into existing data.
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream)arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int rawValue;
                        String s;
                        // Each tag is the field number shifted left by three, or'd with the wire type.
                        int tag = input.I();
                        switch (tag) {
                            case 0: {
                                done = true;
                                break;
                            }
                            case 8: {
                                rawValue = input.r();
                                // For example, raw value 5 gives null here, so it goes under field
                                // 1, bit 64 stays clear and hasAlgorithm returns false.
                                Algorithm value = Algorithm.forNumber(rawValue);
                                if (value == null) {
                                    // Unknown enum values are kept as unknown fields.
                                    super.mergeVarintField(1, rawValue);
                                    break;
                                }
                                this.bitField0_ |= 64;
                                this.algorithm_ = rawValue;
                                break;
                            }
                            // Tag 18 is field 2 with wire type 2. Each occurrence appends one key
                            // ID, so three key-ID entries on the wire yield a list of three,
                            // duplicates included.
                            case 18: {
                                if (!this.keyIds_.V0()) {
                                    this.keyIds_ = GeneratedMessageLite.mutableCopy(this.keyIds_);
                                }
                                this.keyIds_.add(input.p());
                                break;
                            }
                            // A second field-3 occurrence in the same input replaces the first
                            // value rather than joining it.
                            case 26: {
                                s = input.G();
                                this.bitField0_ |= 128;
                                this.provider_ = s;
                                break;
                            }
                            // Bit 1 marks the payload as present even when the bytes read are
                            // empty.
                            case 34: {
                                this.bitField0_ |= 1;
                                this.payload_ = input.p();
                                break;
                            }
                            case 42: {
                                s = input.G();
                                this.bitField0_ |= 256;
                                this.contentId_ = s;
                                break;
                            }
                            case 50: {
                                s = input.G();
                                this.bitField0_ |= 512;
                                this.trackType_ = s;
                                break;
                            }
                            // Tag 56 is field 7 read as a varint. Tags 72, 80 and 96 below follow
                            // the same pattern for fields 9, 10 and 12.
                            case 56: {
                                this.bitField0_ |= 2;
                                this.cryptoPeriodIndex_ = input.J();
                                break;
                            }
                            case 66: {
                                this.bitField0_ |= 1024;
                                this.extraData_ = input.p();
                                break;
                            }
                            case 72: {
                                this.bitField0_ |= 4;
                                this.trackIndex_ = input.J();
                                break;
                            }
                            case 80: {
                                this.bitField0_ |= 8;
                                this.cryptoPeriodSeconds_ = input.J();
                                break;
                            }
                            // Raw 1 maps to ENTITLEMENT and is stored with bit 16. Raw 3 maps to
                            // null and goes under field 11 instead.
                            case 88: {
                                rawValue = input.r();
                                Type value = Type.forNumber(rawValue);
                                if (value == null) {
                                    // Unknown enum values are kept as unknown fields.
                                    super.mergeVarintField(11, rawValue);
                                    break;
                                }
                                this.bitField0_ |= 0x10;
                                this.type_ = rawValue;
                                break;
                            }
                            case 96: {
                                this.bitField0_ |= 0x20;
                                this.sequenceNumber_ = input.J();
                                break;
                            }
                            // Tag 106 is field 13 with wire type 2. It appends to extraKeyIds_
                            // exactly as tag 18 appends to keyIds_.
                            case 106: {
                                if (!this.extraKeyIds_.V0()) {
                                    this.extraKeyIds_ = GeneratedMessageLite.mutableCopy(this.extraKeyIds_);
                                }
                                this.extraKeyIds_.add(input.p());
                                break;
                            }
                            // Tag 114 is field 14 with wire type 2. Each occurrence is parsed as a
                            // whole SubsampleEntry with that class's parser and the same extension
                            // registry, then appended.
                            case 114: {
                                if (!this.subsamples_.V0()) {
                                    this.subsamples_ = GeneratedMessageLite.mutableCopy(this.subsamples_);
                                }
                                this.subsamples_.add(input.readMessage(WidevineCenc$WidevinePsshData.SubsampleEntry.parser(), extensionRegistry));
                                break;
                            }
                            // Any other tag goes to parseUnknownField, including a known field
                            // number sent with a different wire type, because the switch matches
                            // whole tags. A false result ends the loop just as tag 0 does.
                            default: {
                                if (!this.parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    }
                    catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached through setUnfinishedMessage, so
                        // fields read before the error can still be reached from the exception.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    }
                    catch (IOException e) {
                        // Other I/O errors are turned into InvalidProtocolBufferException with the
                        // same message before being wrapped the same way.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                return DEFAULT_INSTANCE;
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            // Double-checked locking: the first, unsynchronised check skips the lock once PARSER
            // exists. The second check inside the lock stops two threads that both saw null from
            // each building a parser.
            case GET_PARSER: {
                if (PARSER == null) {
                    synchronized (WidevineCenc$WidevinePsshData.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<WidevineCenc$WidevinePsshData>(DEFAULT_INSTANCE);
                        }
                        return PARSER;
                    }
                }
                return PARSER;
            }
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Caches its result in c, treating -1 as not yet computed, so a later call returns the stored
     * total without walking the fields. It tests the same bits in the same field order as writeTo,
     * so the total covers exactly what writeTo emits.
     */
    @Override
    public int getSerializedSize() {
        int size = this.c;
        if (size != -1) {
            return size;
        }
        int partialSize = 0;
        if ((this.bitField0_ & 64) == 64) {
            partialSize += CodedOutputStream.l(1, this.algorithm_);
        }
        // Each key ID costs its length prefix plus its bytes. The fixed 1 per element is the tag,
        // because tag 18 fits in one varint byte. A 16-byte key ID therefore adds 1 + 1 + 16 = 18.
        int dataSize0 = 0;
        for (int i = 0; i < this.keyIds_.size(); ++i) {
            dataSize0 += CodedOutputStream.computeBytesSizeNoTag(this.keyIds_.get(i));
        }
        // Here partialSize and size both end up holding the running total, so the provider size on
        // the next branch is added to that same sum.
        size = partialSize += dataSize0 + 1 * this.getKeyIdList().size();
        if ((this.bitField0_ & 128) == 128) {
            size = partialSize + CodedOutputStream.computeStringSize(3, this.getProvider());
        }
        if ((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.h(4, this.payload_);
        }
        if ((this.bitField0_ & 256) == 256) {
            size += CodedOutputStream.computeStringSize(5, this.getContentId());
        }
        if ((this.bitField0_ & 512) == 512) {
            size += CodedOutputStream.computeStringSize(6, this.getTrackType());
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.Q(7, this.cryptoPeriodIndex_);
        }
        if ((this.bitField0_ & 1024) == 1024) {
            size += CodedOutputStream.h(8, this.extraData_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.Q(9, this.trackIndex_);
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.Q(10, this.cryptoPeriodSeconds_);
        }
        if ((this.bitField0_ & 0x10) == 16) {
            size += CodedOutputStream.l(11, this.type_);
        }
        if ((this.bitField0_ & 0x20) == 32) {
            size += CodedOutputStream.Q(12, this.sequenceNumber_);
        }
        // dataSize0 is reused for field 13, whose tag 106 also fits in one byte, so the same
        // one-per-element term applies.
        dataSize0 = 0;
        for (int i = 0; i < this.extraKeyIds_.size(); ++i) {
            dataSize0 += CodedOutputStream.computeBytesSizeNoTag(this.extraKeyIds_.get(i));
        }
        size += dataSize0 + 1 * this.getExtraKeyIdList().size();
        // dataSize0 is reused again, now as the loop index over the subsamples.
        for (dataSize0 = 0; dataSize0 < this.subsamples_.size(); ++dataSize0) {
            size += CodedOutputStream.E(14, this.subsamples_.get(dataSize0));
        }
        // b_3.f() is added last, matching the b_3.o(output) call that ends writeTo.
        size += this.b_3.f();
        this.c = size;
        return size;
    }

    public boolean hasType() {
        return (this.bitField0_ & 0x10) == 16;
    }

    /**
     * Emits fields in ascending field-number order, so key IDs (field 2) come right after
     * algorithm and before provider. Repeated fields write one tagged entry per element, and an
     * empty list writes nothing.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0_ & 64) == 64) {
            output.m0(1, this.algorithm_);
        }
        for (int i = 0; i < this.keyIds_.size(); ++i) {
            output.i0(2, this.keyIds_.get(i));
        }
        if ((this.bitField0_ & 128) == 128) {
            output.writeString(3, this.getProvider());
        }
        if ((this.bitField0_ & 1) == 1) {
            output.i0(4, this.payload_);
        }
        if ((this.bitField0_ & 256) == 256) {
            output.writeString(5, this.getContentId());
        }
        if ((this.bitField0_ & 512) == 512) {
            output.writeString(6, this.getTrackType());
        }
        if ((this.bitField0_ & 2) == 2) {
            output.M0(7, this.cryptoPeriodIndex_);
        }
        if ((this.bitField0_ & 1024) == 1024) {
            output.i0(8, this.extraData_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.M0(9, this.trackIndex_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.M0(10, this.cryptoPeriodSeconds_);
        }
        if ((this.bitField0_ & 0x10) == 16) {
            output.m0(11, this.type_);
        }
        if ((this.bitField0_ & 0x20) == 32) {
            output.M0(12, this.sequenceNumber_);
        }
        for (int i = 0; i < this.extraKeyIds_.size(); ++i) {
            output.i0(13, this.extraKeyIds_.get(i));
        }
        for (int i = 0; i < this.subsamples_.size(); ++i) {
            output.A0(14, this.subsamples_.get(i));
        }
        this.b_3.o(output);
    }

    static {
        // Built once at class load, before any parseFrom, parser lookup or Builder can run, since
        // all of these start from it.
        DEFAULT_INSTANCE = new WidevineCenc$WidevinePsshData();
        DEFAULT_INSTANCE.k();
    }

    /**
     * Its constructor is private, so it is created through the NEW_BUILDER case of dynamicMethod.
     * setKeyId is its only field setter.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<WidevineCenc$WidevinePsshData, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * Calls s() and then writes into the message held in c, returning this so calls can be
         * chained. index must be an existing position and value must be non-null.
         */
        public Builder setKeyId(int index, ByteString value) {
            this.s();
            ((WidevineCenc$WidevinePsshData)this.c).setKeyIdAt(index, value);
            return this;
        }
    }

    /**
     * Nested message for one field-14 entry: four bytes fields and one int, with presence bits 1
     * keyId, 2 iv, 4 keyBlob, 8 metadata and 16 level. It follows the same parse, merge, size and
     * write pattern as the outer message.
     */
    public static final class SubsampleEntry extends GeneratedMessageLite<SubsampleEntry, SubsampleEntry.Builder> implements MessageLiteOrBuilder {
        private int bitField0_;
        private ByteString keyId_;
        private ByteString iv_;
        private ByteString keyBlob_;
        private ByteString metadata_;
        private int level_;
        private static final SubsampleEntry DEFAULT_INSTANCE;
        private static volatile Parser<SubsampleEntry> PARSER;

        private SubsampleEntry() {
            this.keyId_ = ByteString.EMPTY;
            this.iv_ = ByteString.EMPTY;
            this.keyBlob_ = ByteString.EMPTY;
            this.metadata_ = ByteString.EMPTY;
            // level_ starts at 32 rather than zero while its presence bit stays clear, so the
            // field holds 32 even though hasLevel returns false.
            this.level_ = 32;
        }

        /**
         * Goes through DEFAULT_INSTANCE to the GET_PARSER case below. The outer message uses it to
         * read each field-14 entry.
         */
        public static Parser<SubsampleEntry> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public boolean hasMetadata() {
            return (this.bitField0_ & 8) == 8;
        }

        public boolean hasKeyBlob() {
            return (this.bitField0_ & 4) == 4;
        }

        public boolean hasIv() {
            return (this.bitField0_ & 2) == 2;
        }

        @Override
        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new SubsampleEntry();
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                // There are no repeated fields here, so nothing needs to be done.
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case VISIT: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
                    SubsampleEntry other = (SubsampleEntry)arg1;
                    this.keyId_ = visitor.visitByteString(this.hasKeyId(), this.keyId_, other.hasKeyId(), other.keyId_);
                    this.iv_ = visitor.visitByteString(this.hasIv(), this.iv_, other.hasIv(), other.iv_);
                    this.keyBlob_ = visitor.visitByteString(this.hasKeyBlob(), this.keyBlob_, other.hasKeyBlob(), other.keyBlob_);
                    this.metadata_ = visitor.visitByteString(this.hasMetadata(), this.metadata_, other.hasMetadata(), other.metadata_);
                    this.level_ = visitor.visitInt(this.hasLevel(), this.level_, other.hasLevel(), other.level_);
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        this.bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                // Same loop as the outer message, written as an if chain. Tags 10, 18, 26 and 34
                // are fields 1 to 4 as length-delimited bytes, and tag 40 is field 5 as a varint.
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream)arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite)arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            int tag = input.I();
                            if (tag == 0) {
                                done = true;
                                continue;
                            }
                            if (tag == 10) {
                                this.bitField0_ |= 1;
                                this.keyId_ = input.p();
                                continue;
                            }
                            if (tag == 18) {
                                this.bitField0_ |= 2;
                                this.iv_ = input.p();
                                continue;
                            }
                            if (tag == 26) {
                                this.bitField0_ |= 4;
                                this.keyBlob_ = input.p();
                                continue;
                            }
                            if (tag == 34) {
                                this.bitField0_ |= 8;
                                this.metadata_ = input.p();
                                continue;
                            }
                            if (tag == 40) {
                                this.bitField0_ |= 0x10;
                                this.level_ = input.J();
                                continue;
                            }
                            // A true result means the field was kept and reading continues. A
                            // false result ends the loop.
                            if (this.parseUnknownField(tag, input)) continue;
                            done = true;
                            continue;
                        }
                        catch (InvalidProtocolBufferException e) {
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        }
                        catch (IOException e) {
                            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // When the read loop of MERGE_FROM_STREAM finishes, control falls through into
                // this case, so a stream merge here also returns DEFAULT_INSTANCE.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    if (PARSER == null) {
                        synchronized (SubsampleEntry.class) {
                            if (PARSER == null) {
                                PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<SubsampleEntry>(DEFAULT_INSTANCE);
                            }
                            return PARSER;
                        }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }

        /**
         * Caches its total in c in the same way as the outer message, and tests the same bits as
         * writeTo so the two stay in step.
         */
        @Override
        public int getSerializedSize() {
            int size = this.c;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0_ & 1) == 1) {
                size += CodedOutputStream.h(1, this.keyId_);
            }
            if ((this.bitField0_ & 2) == 2) {
                size += CodedOutputStream.h(2, this.iv_);
            }
            if ((this.bitField0_ & 4) == 4) {
                size += CodedOutputStream.h(3, this.keyBlob_);
            }
            if ((this.bitField0_ & 8) == 8) {
                size += CodedOutputStream.h(4, this.metadata_);
            }
            if ((this.bitField0_ & 0x10) == 16) {
                size += CodedOutputStream.Q(5, this.level_);
            }
            this.c = size = size + this.b_3.f();
            return size;
        }

        public boolean hasKeyId() {
            return (this.bitField0_ & 1) == 1;
        }

        public boolean hasLevel() {
            return (this.bitField0_ & 0x10) == 16;
        }

        /**
         * Writes fields 1 to 5 in order, each only when its bit is set. An entry whose level was
         * never read writes no field 5, even though level_ holds 32.
         */
        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if ((this.bitField0_ & 1) == 1) {
                output.i0(1, this.keyId_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.i0(2, this.iv_);
            }
            if ((this.bitField0_ & 4) == 4) {
                output.i0(3, this.keyBlob_);
            }
            if ((this.bitField0_ & 8) == 8) {
                output.i0(4, this.metadata_);
            }
            if ((this.bitField0_ & 0x10) == 16) {
                output.M0(5, this.level_);
            }
            this.b_3.o(output);
        }

        static {
            DEFAULT_INSTANCE = new SubsampleEntry();
            DEFAULT_INSTANCE.k();
        }

        public static final class Builder extends GeneratedMessageLite.Builder<SubsampleEntry, Builder> implements MessageLiteOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }
    }

    /**
     * Wire values 0, 1 and 2 map to the three constants. valueOf and internalValueMap both go
     * through forNumber, so any number outside 0 to 2 yields null from every lookup.
     */
    public static enum Type implements Internal.EnumLite {
        SINGLE(0),
        ENTITLEMENT(1),
        ENTITLED_KEY(2);

        public static final int SINGLE_VALUE = 0;
        public static final int ENTITLEMENT_VALUE = 1;
        public static final int ENTITLED_KEY_VALUE = 2;
        private static final Internal.EnumLiteMap<Type> internalValueMap;
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static Type valueOf(int value) {
            return Type.forNumber(value);
        }

        /**
         * Returns null rather than throwing for an unknown number. The field-11 branch of
         * MERGE_FROM_STREAM relies on that null to send the value under field 11 instead of into
         * type_.
         */
        public static Type forNumber(int value) {
            switch (value) {
                case 0: {
                    return SINGLE;
                }
                case 1: {
                    return ENTITLEMENT;
                }
                case 2: {
                    return ENTITLED_KEY;
                }
            }
            return null;
        }

        public static Internal.EnumLiteMap<Type> internalGetValueMap() {
            return internalValueMap;
        }

        private Type(int value) {
            this.value = value;
        }

        static {
            internalValueMap = new Internal.EnumLiteMap<Type>(){

                @Override
                public Type findValueByNumber(int number) {
                    return Type.forNumber(number);
                }
            };
        }
    }

    /**
     * Only 0 and 1 are known. Lookups behave as in Type, so 2 or any negative number gives null.
     */
    public static enum Algorithm implements Internal.EnumLite {
        UNENCRYPTED(0),
        AESCTR(1);

        public static final int UNENCRYPTED_VALUE = 0;
        public static final int AESCTR_VALUE = 1;
        private static final Internal.EnumLiteMap<Algorithm> internalValueMap;
        private final int value;

        @Override
        public final int getNumber() {
            return this.value;
        }

        @Deprecated
        public static Algorithm valueOf(int value) {
            return Algorithm.forNumber(value);
        }

        /**
         * Used by the field-1 branch of MERGE_FROM_STREAM, where a null result keeps the raw
         * number out of algorithm_ and leaves bit 64 clear.
         */
        public static Algorithm forNumber(int value) {
            switch (value) {
                case 0: {
                    return UNENCRYPTED;
                }
                case 1: {
                    return AESCTR;
                }
            }
            return null;
        }

        public static Internal.EnumLiteMap<Algorithm> internalGetValueMap() {
            return internalValueMap;
        }

        private Algorithm(int value) {
            this.value = value;
        }

        static {
            internalValueMap = new Internal.EnumLiteMap<Algorithm>(){

                @Override
                public Algorithm findValueByNumber(int number) {
                    return Algorithm.forNumber(number);
                }
            };
        }
    }

}
