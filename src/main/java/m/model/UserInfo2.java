/*
 * Holds a Thrift struct named UserInfo with four optional fields (an enum-typed gender, an int
 * age, and string id and source) and serializes it through Thrift's scheme mechanism. write and
 * read look up the protocol's scheme class in SCHEMES. They hand the object either to a standard
 * scheme that tags each field with its id and type, or to a tuple scheme that writes a presence
 * bitset followed by bare values. A field counts as present when its reference is non-null, or,
 * for the primitive age, when bit 0 of issetBitfield is set. deepCopy, clear and compareTo are
 * built by looping over UserInfoField and calling the generic isSet, getFieldValue and
 * setFieldValue switches.
 */
package m.model;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class UserInfo2
implements Serializable, Cloneable, TBase<UserInfo2, UserInfo2.UserInfoField> {

	/**
	 * Struct and field descriptors written by the standard scheme; type 8 is Thrift's I32 and 11
	 * its STRING, and the short is the field id the reader switches on.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("UserInfo");
	private static final TField GENDER_FIELD_DESC = new TField("gender", (byte)8, (short)1);
	private static final TField AGE_FIELD_DESC = new TField("age", (byte)8, (short)2);
	private static final TField ID_FIELD_DESC = new TField("id", (byte)11, (short)3);
	private static final TField SOURCE_FIELD_DESC = new TField("source", (byte)11, (short)4);
	/**
	 * Keyed by the scheme class a protocol reports from getScheme; for a scheme class other than
	 * the two registered in the static block, the lookup in write and read yields null and throws
	 * a NullPointerException.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEMES = new HashMap<>();
	/**
	 * Read-only per-field metadata, also registered with FieldMetaData under this class so generic
	 * Thrift code can find it; requirement type 2 marks every field optional.
	 */
	public static final Map<UserInfoField, FieldMetaData> META_DATA_MAP;
	/**
	 * gender, id and source are present exactly when non-null; age cannot be null, so its presence
	 * is kept in issetBitfield instead.
	 */
	public VisibilityListener gender;
    public int age;
	public String id;
	public String source;

    // isset id assignments
    private static final int __AGE_ISSET_ID = 0;
    /**
     * Bit __AGE_ISSET_ID (0) records whether age was set, so an explicit age of 0 can be told
     * apart from an absent one.
     */
    private byte issetBitfield = 0;
	static {
		SCHEMES.put(TupleScheme.class, new UserInfoTupleSchemeFactory());
		SCHEMES.put(StandardScheme.class, new UserInfoStandardSchemeFactory());
		EnumMap<UserInfoField, FieldMetaData> tmpMap = new EnumMap<>
                (UserInfoField.class);
		// Gender's value type is recorded as an enum (type 16) of VisibilityListener, while both
		// schemes put it on the wire as an i32 from getValue.
		tmpMap.put(UserInfoField.GENDER, new FieldMetaData("gender",
                (byte)2,
                new EnumMetaData((byte)16, VisibilityListener.class)));
		tmpMap.put(UserInfoField.AGE, new FieldMetaData("age",
                (byte)2,
				new FieldValueMetaData((byte)8)));
		tmpMap.put(UserInfoField.ID, new FieldMetaData("id",
                (byte)2,
				new FieldValueMetaData((byte)11)));
		tmpMap.put(UserInfoField.SOURCE, new FieldMetaData("source",
                (byte)2,
				new FieldValueMetaData((byte)11)));
		META_DATA_MAP = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(UserInfo2.class, META_DATA_MAP);
	}

	/**
	 * A new instance has every field unset: all references null and the age bit clear.
	 */
	public UserInfo2() {
		// optional fields
		UserInfoField optionalGender = UserInfoField.GENDER;
		UserInfoField optionalAge = UserInfoField.AGE;
		UserInfoField optionalId = UserInfoField.ID;
		UserInfoField optionalSource = UserInfoField.SOURCE;
    }

    /**
     * Changes only the presence bit; age keeps whatever number was last stored, even when the bit
     * is cleared.
     */
    public void setAgeIsSet(boolean isSet) {
        this.issetBitfield = EncodingUtils.setBit(this.issetBitfield,
                __AGE_ISSET_ID, isSet);
    }

    public boolean isSetGender() {
        return this.gender != null;
    }


    public boolean isSetAge() {
        return EncodingUtils.testBit(this.issetBitfield, __AGE_ISSET_ID);
    }

    public boolean isSetId() {
        return this.id != null;
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    /**
     * Declaration order matches ids 1 to 4, and deepCopy, clear and compareTo iterate values(), so
     * they visit fields in id order.
     */
    public enum UserInfoField implements TFieldIdEnum {
		GENDER((short)1, "gender"),
		AGE((short)2, "age"),
		ID((short)3, "id"),
		SOURCE((short)4, "source");

		/**
		 * Maps each field name to its constant; it is filled once when the enum class initializes.
		 */
		private static final Map<String, UserInfoField>
                BY_NAME = new HashMap<String, UserInfoField>();

		static {
			for (UserInfoField field : EnumSet.allOf(UserInfoField.class)) {
				BY_NAME.put(field.fieldName, field);
			}

		}
		
		private final short thriftId;
		private final String fieldName;

		UserInfoField(short thriftId, String fieldName) {
			this.thriftId = thriftId;
			this.fieldName = fieldName;
		}

		@Override
		public short getThriftFieldId() {
			return this.thriftId;
		}

		@Override
		public String getFieldName() {
			return this.fieldName;
		}

	}
	
	/**
	 * Linear scan over the four constants; an id with no field, such as 5, yields null rather than
	 * an exception.
	 */
	@Override
	public UserInfoField fieldForId(int fieldId) {
		for (UserInfoField field : UserInfoField.values()) {
			if (field.getThriftFieldId() == fieldId) {
				return field;
			}
		}
		return null;
	}

	/**
	 * SOURCE is handled by the default branch; a null field throws a NullPointerException from the
	 * switch.
	 */
	@Override
	public boolean isSet(UserInfoField field) {
		switch (field) {
			case GENDER:
				return isSetGender();
			case AGE:
				return isSetAge();
			case ID:
				return isSetId();
			default:
				return isSetSource();
		}
	}

	/**
	 * For AGE the int is boxed and returned even when unset, giving whatever was last stored (0 on
	 * a fresh instance).
	 */
	@Override
	public Object getFieldValue(UserInfoField field) {
		switch (field) {
			case GENDER:
				return gender;
			case AGE:
				return age;
			case ID:
				return id;
			default:
				return source;
		}
	}

	/**
	 * value must already have the field's Java type or the cast throws ClassCastException; null
	 * unsets the field.
	 */
	@Override
	public void setFieldValue(UserInfoField field, Object value) {
		switch (field) {
			case GENDER:
				gender = (VisibilityListener) value;
				break;
			case AGE:
				// A null age is stored as 0 and clears the presence bit, which is how clear()
				// makes age unset.
				age = value == null ? 0 : (Integer) value;
				setAgeIsSet(value != null);
				break;
			case ID:
				id = (String) value;
				break;
			default:
				source = (String) value;
		}
	}

	/**
	 * Only set fields are passed through setFieldValue, which assigns them directly, so the copy
	 * holds the same gender, id and source references and an equal age with its bit set.
	 */
	@Override
	public UserInfo2 deepCopy() {
		UserInfo2 copy = new UserInfo2();
		for (UserInfoField field : UserInfoField.values()) {
			if (isSet(field)) {
				copy.setFieldValue(field, getFieldValue(field));
			}
		}
		return copy;
	}

	/**
	 * Sends null for every field through setFieldValue, leaving the same state as a newly
	 * constructed instance.
	 */
	@Override
	public void clear() {
		for (UserInfoField field : UserInfoField.values()) {
			setFieldValue(field, null);
		}
	}

	/**
	 * Field by field in id order; an unset field sorts before a set one.
	 */
	@Override
	public int compareTo(UserInfo2 other) {
		for (UserInfoField field : UserInfoField.values()) {
			// Boolean.compare gives -1 when only this side lacks the field; e.g. with this age
			// unset and other age 30 the result is -1 at once, and later fields are never
			// compared.
			int result = Boolean.compare(isSet(field), other.isSet(field));
			if (result == 0 && isSet(field)) {
				// Both sides are set here, so the values are compared by natural order; age is
				// compared as a boxed Integer.
				result = TBaseHelper.compareTo((Comparable) getFieldValue(field), (Comparable) other.getFieldValue(field));
			}
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

    /**
     * The protocol's scheme class selects the encoding, so the same object can be written
     * field-tagged or as a tuple.
     */
    @Override
	public void write(TProtocol protocol) throws TException {
		SCHEMES.get(protocol.getScheme()).getScheme().write(protocol, this);
	}

    @Override
	public void read(TProtocol protocol) throws TException {
		SCHEMES.get(protocol.getScheme()).getScheme().read(protocol, this);
	}

	/**
	 * Lists only set fields, comma separated, under the struct name; e.g. age 30 and id "x" with
	 * gender and source unset give UserInfo(age:30, id:x).
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("UserInfo(");
		// Tells whether a separator is needed before the next field.
		boolean not_first = false;
		if (isSetGender()) {
			builder.append("gender:");
			if (this.gender == null) {
				builder.append("null");
			} else {
				builder.append(this.gender);
			}
			not_first = true;
		}

		if (isSetAge()) {
			if (not_first) {
                builder.append(", ");
            }

			builder.append("age:");
			builder.append(this.age);
			not_first = true;
		}

		if (isSetId()) {
            if (not_first) {
                builder.append(", ");
            }

			builder.append("id:");
			if (this.id == null) {
                builder.append("null");
            } else {
                builder.append(this.id);
            }

			not_first = true;
		}

		if (isSetSource()) {
            if (not_first) {
                builder.append(", ");
            }

			builder.append("source:");
			if (this.source == null) {
                builder.append("null");
			} else {
                builder.append(this.source);
            }
		}

		builder.append(")");
		return builder.toString();
	}

	/**
	 * Each present field is written with its id and type, and the reader dispatches on both, so
	 * fields may arrive in any order.
	 */
	private static class UserInfoStandardScheme extends StandardScheme {

		/**
		 * The TBase overloads cast and delegate to the private typed ones; a struct of another
		 * class throws ClassCastException.
		 */
		@Override
		public void read(TProtocol iprot, TBase struct) throws
                TException {
            this.read(iprot, (UserInfo2) struct);
        }

		@Override
		public void write(TProtocol oprot, TBase struct) throws
                TException {
            this.write(oprot, (UserInfo2) struct);
        }

		private void read(TProtocol iprot, UserInfo2 struct) throws
                TException {
			// Fields are read into the existing object without resetting it, so any field absent
			// from the input keeps its previous value.
			iprot.readStructBegin();

			while(true) {
				TField schemeField = iprot.readFieldBegin();
				// Type 0 is Thrift's STOP marker that ends the field list.
				if (schemeField.type == (byte)0) {
					iprot.readStructEnd();
					// Throws a NullPointerException here if struct is null; the result itself is
					// not used.
					struct.getClass();
					return;
				}

				switch(schemeField.id) {
					case 1:
						// A known id arriving with an unexpected wire type is skipped rather than
						// misread; gender's i32 is mapped back to the enum by findByValue.
						if (schemeField.type == (byte)8) {
							struct.gender =
                                    VisibilityListener.findByValue(iprot.readI32());
						} else {
							// Integer.MAX_VALUE is passed as the depth limit, so the skip accepts
							// nested values of any depth.
							TProtocolUtil.skip(iprot, schemeField.type, 2147483647);
						}
						break;
					case 2:
						if (schemeField.type == (byte)8) {
							struct.age = iprot.readI32();
							struct.setAgeIsSet(true);
						} else {
							TProtocolUtil.skip(iprot, schemeField.type, 2147483647);
						}
						break;
					case 3:
						if (schemeField.type == (byte)11) {
							struct.id = iprot.readString();
						} else {
							TProtocolUtil.skip(iprot, schemeField.type, 2147483647);
						}
						break;
					case 4:
						if (schemeField.type == (byte)11) {
							struct.source = iprot.readString();
						} else {
							TProtocolUtil.skip(iprot, schemeField.type, 2147483647);
						}
						break;
					// Ids outside 1 to 4 are skipped, so input carrying extra fields still reads.
					default:
						TProtocolUtil.skip(iprot, schemeField.type, 2147483647);
				}

				iprot.readFieldEnd();
			}
		}

		private void write(TProtocol oprot, UserInfo2 struct) throws
                TException {
			struct.getClass();
			oprot.writeStructBegin(UserInfo2.STRUCT_DESC);
			// Only set fields are emitted; age is written whenever its bit is set, including a
			// stored 0.
			if (struct.gender != null && struct.isSetGender()) {
				oprot.writeFieldBegin(UserInfo2.GENDER_FIELD_DESC);
				oprot.writeI32(struct.gender.getValue());
				oprot.writeFieldEnd();
			}

			if (struct.isSetAge()) {
				oprot.writeFieldBegin(UserInfo2.AGE_FIELD_DESC);
				oprot.writeI32(struct.age);
				oprot.writeFieldEnd();
			}
        if (struct.id != null && struct.isSetId()) {
            oprot.writeFieldBegin(UserInfo2.ID_FIELD_DESC);
            oprot.writeString(struct.id);
            oprot.writeFieldEnd();
        }

        if (struct.source != null && struct.isSetSource()) {
            oprot.writeFieldBegin(UserInfo2.SOURCE_FIELD_DESC);
            oprot.writeString(struct.source);
            oprot.writeFieldEnd();
        }

        // The STOP marker is what ends the reader's loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

}

    /**
     * Each call returns a new scheme instance; the scheme classes hold no fields.
     */
    private static class UserInfoStandardSchemeFactory implements SchemeFactory {

		@Override
		public IScheme getScheme() {
			return new UserInfoStandardScheme();
		}
	}

    /**
     * No ids or types go on the wire, only a 4-bit presence set and then the present values in
     * fixed field order, so reader and writer must keep the same order.
     */
    private static class UserInfoTupleScheme extends TupleScheme {

        @Override
        public void write(TProtocol prot, TBase base) throws TException {
            UserInfo2 struct = (UserInfo2) base;
            TTupleProtocol oprot = (TTupleProtocol)prot;
            // Bits 0 to 3 stand for gender, age, id and source; e.g. with only age and source set,
            // bits 1 and 3 are written, followed by the age i32 and then the source string.
            BitSet optionals = new BitSet();
            if (struct.isSetGender()) {
                optionals.set(0);
            }

            if (struct.isSetAge()) {
                optionals.set(1);
            }

            if (struct.isSetId()) {
                optionals.set(2);
            }

            if (struct.isSetSource()) {
                optionals.set(3);
            }

            oprot.writeBitSet(optionals, 4);
            if (struct.isSetGender()) {
                oprot.writeI32(struct.gender.getValue());
            }

            if (struct.isSetAge()) {
                oprot.writeI32(struct.age);
            }

            if (struct.isSetId()) {
                oprot.writeString(struct.id);
            }

            if (struct.isSetSource()) {
                oprot.writeString(struct.source);
            }

        }

        /**
         * Reads the same 4 bits and then exactly the values they announce, in the writer's order;
         * fields whose bit is clear keep their prior values.
         */
        @Override
        public void read(TProtocol prot, TBase base) throws TException {
            UserInfo2 struct = (UserInfo2) base;
            TTupleProtocol iprot = (TTupleProtocol)prot;
            BitSet incoming = iprot.readBitSet(4);
            if (incoming.get(0)) {
                struct.gender = VisibilityListener.findByValue(iprot.readI32());
            }

            if (incoming.get(1)) {
                struct.age = iprot.readI32();
                struct.setAgeIsSet(true);
            }

            if (incoming.get(2)) {
                struct.id = iprot.readString();
            }

            if (incoming.get(3)) {
                struct.source = iprot.readString();
            }

        }
    }

	/**
	 * Supplies the tuple scheme that SCHEMES maps to TupleScheme-based protocols.
	 */
	private static class UserInfoTupleSchemeFactory implements SchemeFactory {

		@Override
		public IScheme getScheme() {
			return new UserInfoTupleScheme();
		}
	}
}
