/**
 * Holds public compile-time constants and one table of resource name strings. It has no methods
 * and no instance state, so every member is reached statically as GameConstants.NAME. Most int
 * groups are plain runs 0, 1, 2, …, with a suffix that equals the value, and different groups
 * reuse the same small numbers, so only the group a caller picks keeps PHASE_2, LEVEL_2 and ITEM_2
 * apart. Every primitive field here is static final with a literal initializer, so javac copies
 * its value into each class that reads it, and a changed value reaches those classes only when
 * they are recompiled too. resourceNames is read by position: its first ninety entries run
 * bg_01_00 to bg_09_09, ten per group, so bg_03_04 sits at (3 − 1) × 10 + 4 = 24. Some names, such
 * as help_item and help_weapon, appear several times, so a search that stops at the first match
 * cannot reach later copies, and final fixes only the array reference while its entries stay
 * assignable.
 */
public class GameConstants {

    /**
     * The seven negative constants cover -1 to -7 but are declared in the order -3, -4, -1, -2,
     * -5, -6, -7; declaration order has no effect on their values. Being below zero, none of them
     * equals any of the zero-or-greater constants further down, so one int variable can hold
     * either one of these or, say, a STAGE value without the two being confused.
     */
    public static final int STATE_NEG_3 = -3;

    public static final int STATE_NEG_4 = -4;

    /**
     * Shares the value -1 with STATE_NEG_1_B below, so a comparison cannot tell which name was
     * used, and putting both names in one switch fails to compile as duplicate case labels.
     */
    public static final int STATE_NEG_1 = -1;

    public static final int STATE_NEG_2 = -2;

    /**
     * Together with the others, each STATE_NEG_k holds exactly -k, so negating STATE_NEG_5 gives 5
     * and the run has no gaps between -1 and -7.
     */
    public static final int STATE_NEG_5 = -5;

    public static final int STATE_NEG_6 = -6;

    /**
     * -7 is the smallest value in the class; anything that range-checks these states can test
     * value >= STATE_NEG_7 && value <= STATE_NEG_1 to accept all seven.
     */
    public static final int STATE_NEG_7 = -7;

    /* 按键码常量 */
    public static final int KEY_0 = 48;

    /**
     * Each digit key constant equals the ASCII code of its character, 48 for '0' through 57 for
     * '9', so a digit is recovered by subtracting KEY_0: KEY_7 − KEY_0 = 55 − 48 = 7. The
     * subtraction only yields 0 to 9 when the code has first been checked to lie between KEY_0 and
     * KEY_9 inclusive.
     */
    public static final int KEY_1 = 49;

    public static final int KEY_2 = 50;

    public static final int KEY_3 = 51;

    public static final int KEY_4 = 52;

    public static final int KEY_5 = 53;

    public static final int KEY_6 = 54;

    public static final int KEY_7 = 55;

    public static final int KEY_8 = 56;

    /**
     * Upper end of the digit range; a test such as code >= KEY_0 && code <= KEY_9 relies on 48 to
     * 57 being contiguous, which these ten constants keep.
     */
    public static final int KEY_9 = 57;

    /**
     * 35 and 42 are the ASCII codes of '#' and '*'. Both lie below KEY_0, so the digit range test
     * rejects them and they need their own comparisons.
     */
    public static final int KEY_POUND = 35;

    public static final int KEY_STAR = 42;

    /**
     * MODE_2 and MODE_1 are declared in descending order and MODE_6 stands apart below, with no
     * MODE_3 to MODE_5 in this class. MODE_1 holds the same value as MODE_B1 further down, and
     * MODE_2 the same as MODE_B2.
     */
    public static final int MODE_2 = 2;

    public static final int MODE_1 = 1;

    /**
     * The four FLAG values are successive powers of two (4, 8, 16, 32), each a single distinct
     * bit, so they combine with | and are tested with &: FLAG_4 | FLAG_16 = 20, then 20 & FLAG_16
     * = 16 is non-zero while 20 & FLAG_8 = 0. Bits worth 1 and 2 are not among them, so a value
     * built from these flags alone is always a multiple of 4.
     */
    public static final int FLAG_4 = 4;

    public static final int FLAG_8 = 8;

    /**
     * FLAG_16 equals BIT_16, and FLAG_8 equals BIT_8, so a mask from either group tests the same
     * bit of a value.
     */
    public static final int FLAG_16 = 16;

    public static final int FLAG_32 = 32;

    /**
     * Holds 6, the same number as PHASE_6, KIND_6, TYPE_6 and several others below, so it cannot
     * share a switch with any of them as a case label.
     */
    public static final int MODE_6 = 6;

    /**
     * The value is written into the name, so changing 1500 here without renaming leaves the name
     * stating the old number; other classes keep the old value until they are recompiled.
     */
    public static final int DELAY_MS_1500 = 1500;

    /**
     * The seven PHASE values count from 0 to 6 without gaps, so a phase can index an array of
     * length 7 directly, and phase + 1 stays inside the named range only while phase < PHASE_6.
     */
    public static final int PHASE_0 = 0;

    public static final int PHASE_1 = 1;

    public static final int PHASE_2 = 2;

    public static final int PHASE_3 = 3;

    public static final int PHASE_4 = 4;

    public static final int PHASE_5 = 5;

    public static final int PHASE_6 = 6;

    /**
     * LEVEL, GROUP and SLOT are short runs from 0 holding three, three and four values; each fits
     * an array sized one past its last constant, e.g. LEVEL_2 + 1 = 3 elements.
     */
    public static final int LEVEL_0 = 0;

    public static final int LEVEL_1 = 1;

    public static final int LEVEL_2 = 2;

    public static final int GROUP_0 = 0;

    public static final int GROUP_1 = 1;

    public static final int GROUP_2 = 2;

    /**
     * SLOT_3 is the highest slot, so a four-element array covers SLOT_0 to SLOT_3, and index
     * SLOT_3 + 1 = 4 would throw ArrayIndexOutOfBoundsException on it.
     */
    public static final int SLOT_0 = 0;

    public static final int SLOT_1 = 1;

    public static final int SLOT_2 = 2;

    public static final int SLOT_3 = 3;

    /**
     * ITEM runs from 0 to 22 without gaps, 23 values in all, so an array indexed by item needs
     * length ITEM_22 + 1 = 23, and a loop over every item must include ITEM_22.
     */
    public static final int ITEM_0 = 0;

    public static final int ITEM_1 = 1;

    public static final int ITEM_2 = 2;

    public static final int ITEM_3 = 3;

    public static final int ITEM_4 = 4;

    public static final int ITEM_5 = 5;

    public static final int ITEM_6 = 6;

    public static final int ITEM_7 = 7;

    public static final int ITEM_8 = 8;

    public static final int ITEM_9 = 9;

    public static final int ITEM_10 = 10;

    public static final int ITEM_11 = 11;

    public static final int ITEM_12 = 12;

    public static final int ITEM_13 = 13;

    public static final int ITEM_14 = 14;

    public static final int ITEM_15 = 15;

    public static final int ITEM_16 = 16;

    public static final int ITEM_17 = 17;

    public static final int ITEM_18 = 18;

    public static final int ITEM_19 = 19;

    public static final int ITEM_20 = 20;

    public static final int ITEM_21 = 21;

    public static final int ITEM_22 = 22;

    /**
     * KIND repeats the 0-to-6 span of PHASE with the same values; KIND_3 == PHASE_3 is true, so
     * mixing the two groups in one variable loses which group a value came from.
     */
    public static final int KIND_0 = 0;

    public static final int KIND_1 = 1;

    public static final int KIND_2 = 2;

    public static final int KIND_3 = 3;

    public static final int KIND_4 = 4;

    public static final int KIND_5 = 5;

    public static final int KIND_6 = 6;

    /**
     * Same value as STATE_NEG_1 and the only negative constant among the non-negative groups. Used
     * as an array index, -1 throws ArrayIndexOutOfBoundsException, so any variable that may hold
     * it must be checked before it indexes an array.
     */
    public static final int STATE_NEG_1_B = -1;

    /**
     * TYPE spans 0 to 11, twelve values, so TYPE_11 + 1 = 12 is the array length needed to index
     * every type.
     */
    public static final int TYPE_0 = 0;

    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;

    public static final int TYPE_3 = 3;

    public static final int TYPE_4 = 4;

    public static final int TYPE_5 = 5;

    public static final int TYPE_6 = 6;

    public static final int TYPE_7 = 7;

    public static final int TYPE_8 = 8;

    public static final int TYPE_9 = 9;

    public static final int TYPE_10 = 10;

    public static final int TYPE_11 = 11;

    /**
     * DIR holds five values, 0 to 4. Stepping through them cyclically with (dir + 1) % 5 maps
     * DIR_4 back to DIR_0, since 5 % 5 = 0, which only holds while the run stays contiguous from
     * zero.
     */
    public static final int DIR_0 = 0;

    public static final int DIR_1 = 1;

    public static final int DIR_2 = 2;

    public static final int DIR_3 = 3;

    public static final int DIR_4 = 4;

    /**
     * ALIGN skips 5: its values are 0, 1, 2, 3, 4 and 6. An array indexed by ALIGN needs length 7
     * even though no named constant addresses element 5, and a range test like align <= ALIGN_4
     * excludes ALIGN_6.
     */
    public static final int ALIGN_0 = 0;

    public static final int ALIGN_1 = 1;

    public static final int ALIGN_2 = 2;

    public static final int ALIGN_3 = 3;

    public static final int ALIGN_4 = 4;

    /**
     * ALIGN_6 is the only member of its group above 4 and shares its value with MODE_6, PHASE_6,
     * KIND_6 and TYPE_6.
     */
    public static final int ALIGN_6 = 6;

    /**
     * TIME_60 − TIME_50 = 10; in integer arithmetic TIME_60 / TIME_50 is 1, not 1.2, so a ratio of
     * the two needs a floating-point operand.
     */
    public static final int TIME_50 = 50;

    public static final int TIME_60 = 60;

    /**
     * MODE_0 and MODE_B1 to MODE_B3 make a second 0-to-3 run; MODE_B1 and MODE_B2 equal MODE_1 and
     * MODE_2 above, so the B suffix separates the names only, not the values.
     */
    public static final int MODE_0 = 0;

    public static final int MODE_B1 = 1;

    public static final int MODE_B2 = 2;

    public static final int MODE_B3 = 3;

    /**
     * STAGE runs 0 to 13 with no gaps, fourteen values; stage + 1 from STAGE_13 gives 14, which no
     * STAGE constant names.
     */
    public static final int STAGE_0 = 0;

    public static final int STAGE_1 = 1;

    public static final int STAGE_2 = 2;

    public static final int STAGE_3 = 3;

    public static final int STAGE_4 = 4;

    public static final int STAGE_5 = 5;

    public static final int STAGE_6 = 6;

    public static final int STAGE_7 = 7;

    public static final int STAGE_8 = 8;

    public static final int STAGE_9 = 9;

    public static final int STAGE_10 = 10;

    public static final int STAGE_11 = 11;

    public static final int STAGE_12 = 12;

    public static final int STAGE_13 = 13;

    /**
     * SCENE holds the four values 0 to 3, so two bits are enough to store any scene: SCENE_3 is
     * binary 11.
     */
    public static final int SCENE_0 = 0;

    public static final int SCENE_1 = 1;

    public static final int SCENE_2 = 2;

    public static final int SCENE_3 = 3;

    /**
     * BIT_1 to BIT_128 are the eight single-bit masks of one byte, 1 << 0 through 1 << 7, and
     * OR-ing all of them gives 255 (0xFF). A value v has a bit set when (v & mask) != 0, e.g. 0x52
     * & BIT_16 = 16 while 0x52 & BIT_4 = 0.
     */
    public static final int BIT_1 = 1;

    public static final int BIT_2 = 2;

    public static final int BIT_4 = 4;

    public static final int BIT_8 = 8;

    public static final int BIT_16 = 16;

    public static final int BIT_32 = 32;

    public static final int BIT_64 = 64;

    /**
     * 128 does not fit a signed Java byte: (byte) BIT_128 is -128, and widening that byte back to
     * int keeps -128 unless it is masked with & 0xFF, which restores 128.
     */
    public static final int BIT_128 = 128;

    /**
     * VALUE_51 equals KEY_3, and VALUE_8 equals FLAG_8 and BIT_8, so these constants are
     * interchangeable at run time even though they sit in unrelated groups.
     */
    public static final int VALUE_51 = 51;

    public static final int VALUE_8 = 8;

    /**
     * 150 is above the byte maximum of 127; narrowed with (byte) it becomes 150 − 256 = -106, so
     * it must stay an int or short wherever its full value matters.
     */
    public static final int VALUE_150 = 150;

    /**
     * EVENT runs 0 to 7, eight values, and shifting 1 left by an event number gives the matching
     * single-bit value, e.g. 1 << EVENT_5 = 32, the value of BIT_32.
     */
    public static final int EVENT_0 = 0;

    public static final int EVENT_1 = 1;

    public static final int EVENT_2 = 2;

    public static final int EVENT_3 = 3;

    public static final int EVENT_4 = 4;

    public static final int EVENT_5 = 5;

    public static final int EVENT_6 = 6;

    public static final int EVENT_7 = 7;

    /**
     * SIDE and ORDER both hold 0 to 4, five values each, the same numbers as DIR, so the three
     * groups differ only by name.
     */
    public static final int SIDE_0 = 0;

    public static final int SIDE_1 = 1;

    public static final int SIDE_2 = 2;

    public static final int SIDE_3 = 3;

    public static final int SIDE_4 = 4;

    public static final int ORDER_0 = 0;

    public static final int ORDER_1 = 1;

    public static final int ORDER_2 = 2;

    public static final int ORDER_3 = 3;

    public static final int ORDER_4 = 4;

    /**
     * SEQ is written in hexadecimal, with each name carrying the decimal value: SEQ_16 = 0x10 = 16
     * and SEQ_26 = 0x1A = 1 × 16 + 10 = 26. Hex and decimal literals compile to the same int, so
     * SEQ_16 == ITEM_16 is true.
     */
    public static final int SEQ_0 = 0x00;

    public static final int SEQ_1 = 0x01;

    public static final int SEQ_2 = 0x02;

    public static final int SEQ_3 = 0x03;

    public static final int SEQ_4 = 0x04;

    public static final int SEQ_5 = 0x05;

    public static final int SEQ_6 = 0x06;

    public static final int SEQ_7 = 0x07;

    public static final int SEQ_8 = 0x08;

    public static final int SEQ_9 = 0x09;

    public static final int SEQ_10 = 0x0A;

    public static final int SEQ_11 = 0x0B;

    public static final int SEQ_12 = 0x0C;

    public static final int SEQ_13 = 0x0D;

    public static final int SEQ_14 = 0x0E;

    public static final int SEQ_15 = 0x0F;

    public static final int SEQ_16 = 0x10;

    public static final int SEQ_17 = 0x11;

    public static final int SEQ_18 = 0x12;

    public static final int SEQ_19 = 0x13;

    public static final int SEQ_20 = 0x14;

    public static final int SEQ_21 = 0x15;

    public static final int SEQ_22 = 0x16;

    public static final int SEQ_23 = 0x17;

    public static final int SEQ_24 = 0x18;

    public static final int SEQ_25 = 0x19;

    public static final int SEQ_26 = 0x1A;

    public static final int SEQ_27 = 0x1B;

    public static final int SEQ_28 = 0x1C;

    public static final int SEQ_29 = 0x1D;

    public static final int SEQ_30 = 0x1E;

    public static final int SEQ_31 = 0x1F;

    public static final int SEQ_32 = 0x20;

    public static final int SEQ_33 = 0x21;

    public static final int SEQ_34 = 0x22;

    /**
     * SEQ_37 (0x25) is declared before SEQ_35 (0x23) and SEQ_36 (0x24); declaration order changes
     * no value, and the run from 0x00 to 0x25 has no gaps, 38 constants in all.
     */
    public static final int SEQ_37 = 0x25;

    public static final int SEQ_35 = 0x23;

    public static final int SEQ_36 = 0x24;

    /**
     * BYTE_ID is typed byte, so these constants assign to byte variables without a cast.
     * Arithmetic promotes them to int, though: BYTE_ID_1 + BYTE_ID_2 is the int 3 and needs (byte)
     * to be stored back. The run 0 to 34 stays well inside the byte range of -128 to 127.
     */
    public static final byte BYTE_ID_0 = 0;

    public static final byte BYTE_ID_1 = 1;

    public static final byte BYTE_ID_2 = 2;

    public static final byte BYTE_ID_3 = 3;

    public static final byte BYTE_ID_4 = 4;

    public static final byte BYTE_ID_5 = 5;

    public static final byte BYTE_ID_6 = 6;

    public static final byte BYTE_ID_7 = 7;

    public static final byte BYTE_ID_8 = 8;

    public static final byte BYTE_ID_9 = 9;

    public static final byte BYTE_ID_10 = 10;

    public static final byte BYTE_ID_11 = 11;

    public static final byte BYTE_ID_12 = 12;

    public static final byte BYTE_ID_13 = 13;

    public static final byte BYTE_ID_14 = 14;

    public static final byte BYTE_ID_15 = 15;

    public static final byte BYTE_ID_16 = 16;

    public static final byte BYTE_ID_17 = 17;

    public static final byte BYTE_ID_18 = 18;

    public static final byte BYTE_ID_19 = 19;

    public static final byte BYTE_ID_20 = 20;

    public static final byte BYTE_ID_21 = 21;

    public static final byte BYTE_ID_22 = 22;

    public static final byte BYTE_ID_23 = 23;

    public static final byte BYTE_ID_24 = 24;

    public static final byte BYTE_ID_25 = 25;

    public static final byte BYTE_ID_26 = 26;

    public static final byte BYTE_ID_27 = 27;

    public static final byte BYTE_ID_28 = 28;

    public static final byte BYTE_ID_29 = 29;

    public static final byte BYTE_ID_30 = 30;

    public static final byte BYTE_ID_31 = 31;

    public static final byte BYTE_ID_32 = 32;

    public static final byte BYTE_ID_33 = 33;

    /**
     * Highest byte id; with 35 values starting at BYTE_ID_0, an array indexed by them needs length
     * 35.
     */
    public static final byte BYTE_ID_34 = 34;

    /**
     * SHORT_ID is typed short and written as four-digit hex; each literal is an int constant that
     * Java narrows implicitly because it fits in -32768 to 32767. As with the bytes, SHORT_ID_1 +
     * SHORT_ID_1 is an int and needs a (short) cast to be stored in a short.
     */
    public static final short SHORT_ID_0 = 0x0000;

    public static final short SHORT_ID_1 = 0x0001;

    public static final short SHORT_ID_2 = 0x0002;

    public static final short SHORT_ID_3 = 0x0003;

    public static final short SHORT_ID_4 = 0x0004;

    public static final short SHORT_ID_5 = 0x0005;

    public static final short SHORT_ID_6 = 0x0006;

    public static final short SHORT_ID_7 = 0x0007;

    public static final short SHORT_ID_8 = 0x0008;

    public static final short SHORT_ID_9 = 0x0009;

    public static final short SHORT_ID_10 = 0x000A;

    public static final short SHORT_ID_11 = 0x000B;

    public static final short SHORT_ID_12 = 0x000C;

    public static final short SHORT_ID_13 = 0x000D;

    public static final short SHORT_ID_14 = 0x000E;

    public static final short SHORT_ID_15 = 0x000F;

    public static final short SHORT_ID_16 = 0x0010;

    public static final short SHORT_ID_17 = 0x0011;

    public static final short SHORT_ID_18 = 0x0012;

    public static final short SHORT_ID_19 = 0x0013;

    public static final short SHORT_ID_20 = 0x0014;

    public static final short SHORT_ID_21 = 0x0015;

    public static final short SHORT_ID_22 = 0x0016;

    public static final short SHORT_ID_23 = 0x0017;

    public static final short SHORT_ID_24 = 0x0018;

    public static final short SHORT_ID_25 = 0x0019;

    public static final short SHORT_ID_26 = 0x001A;

    public static final short SHORT_ID_27 = 0x001B;

    public static final short SHORT_ID_28 = 0x001C;

    public static final short SHORT_ID_29 = 0x001D;

    public static final short SHORT_ID_30 = 0x001E;

    public static final short SHORT_ID_31 = 0x001F;

    public static final short SHORT_ID_32 = 0x0020;

    public static final short SHORT_ID_33 = 0x0021;

    public static final short SHORT_ID_34 = 0x0022;

    public static final short SHORT_ID_35 = 0x0023;

    public static final short SHORT_ID_36 = 0x0024;

    public static final short SHORT_ID_37 = 0x0025;

    public static final short SHORT_ID_38 = 0x0026;

    public static final short SHORT_ID_39 = 0x0027;

    public static final short SHORT_ID_40 = 0x0028;

    public static final short SHORT_ID_41 = 0x0029;

    public static final short SHORT_ID_42 = 0x002A;

    public static final short SHORT_ID_43 = 0x002B;

    public static final short SHORT_ID_44 = 0x002C;

    public static final short SHORT_ID_45 = 0x002D;

    public static final short SHORT_ID_46 = 0x002E;

    public static final short SHORT_ID_47 = 0x002F;

    public static final short SHORT_ID_48 = 0x0030;

    public static final short SHORT_ID_49 = 0x0031;

    public static final short SHORT_ID_50 = 0x0032;

    public static final short SHORT_ID_51 = 0x0033;

    public static final short SHORT_ID_52 = 0x0034;

    public static final short SHORT_ID_53 = 0x0035;

    public static final short SHORT_ID_54 = 0x0036;

    public static final short SHORT_ID_55 = 0x0037;

    public static final short SHORT_ID_56 = 0x0038;

    public static final short SHORT_ID_57 = 0x0039;

    public static final short SHORT_ID_58 = 0x003A;

    public static final short SHORT_ID_59 = 0x003B;

    public static final short SHORT_ID_60 = 0x003C;

    public static final short SHORT_ID_61 = 0x003D;

    public static final short SHORT_ID_62 = 0x003E;

    public static final short SHORT_ID_63 = 0x003F;

    public static final short SHORT_ID_64 = 0x0040;

    public static final short SHORT_ID_65 = 0x0041;

    public static final short SHORT_ID_66 = 0x0042;

    public static final short SHORT_ID_67 = 0x0043;

    public static final short SHORT_ID_68 = 0x0044;

    public static final short SHORT_ID_69 = 0x0045;

    public static final short SHORT_ID_70 = 0x0046;

    public static final short SHORT_ID_71 = 0x0047;

    public static final short SHORT_ID_72 = 0x0048;

    public static final short SHORT_ID_73 = 0x0049;

    public static final short SHORT_ID_74 = 0x004A;

    public static final short SHORT_ID_75 = 0x004B;

    public static final short SHORT_ID_76 = 0x004C;

    public static final short SHORT_ID_77 = 0x004D;

    public static final short SHORT_ID_78 = 0x004E;

    public static final short SHORT_ID_79 = 0x004F;

    public static final short SHORT_ID_80 = 0x0050;

    public static final short SHORT_ID_81 = 0x0051;

    public static final short SHORT_ID_82 = 0x0052;

    public static final short SHORT_ID_83 = 0x0053;

    public static final short SHORT_ID_84 = 0x0054;

    public static final short SHORT_ID_85 = 0x0055;

    public static final short SHORT_ID_86 = 0x0056;

    public static final short SHORT_ID_87 = 0x0057;

    public static final short SHORT_ID_88 = 0x0058;

    public static final short SHORT_ID_89 = 0x0059;

    public static final short SHORT_ID_90 = 0x005A;

    public static final short SHORT_ID_91 = 0x005B;

    public static final short SHORT_ID_92 = 0x005C;

    public static final short SHORT_ID_93 = 0x005D;

    public static final short SHORT_ID_94 = 0x005E;

    public static final short SHORT_ID_95 = 0x005F;

    public static final short SHORT_ID_96 = 0x0060;

    public static final short SHORT_ID_97 = 0x0061;

    public static final short SHORT_ID_98 = 0x0062;

    public static final short SHORT_ID_99 = 0x0063;

    public static final short SHORT_ID_100 = 0x0064;

    public static final short SHORT_ID_101 = 0x0065;

    public static final short SHORT_ID_102 = 0x0066;

    public static final short SHORT_ID_103 = 0x0067;

    public static final short SHORT_ID_104 = 0x0068;

    public static final short SHORT_ID_105 = 0x0069;

    public static final short SHORT_ID_106 = 0x006A;

    public static final short SHORT_ID_107 = 0x006B;

    public static final short SHORT_ID_108 = 0x006C;

    public static final short SHORT_ID_109 = 0x006D;

    public static final short SHORT_ID_110 = 0x006E;

    public static final short SHORT_ID_111 = 0x006F;

    public static final short SHORT_ID_112 = 0x0070;

    public static final short SHORT_ID_113 = 0x0071;

    public static final short SHORT_ID_114 = 0x0072;

    public static final short SHORT_ID_115 = 0x0073;

    public static final short SHORT_ID_116 = 0x0074;

    public static final short SHORT_ID_117 = 0x0075;

    public static final short SHORT_ID_118 = 0x0076;

    public static final short SHORT_ID_119 = 0x0077;

    public static final short SHORT_ID_120 = 0x0078;

    public static final short SHORT_ID_121 = 0x0079;

    public static final short SHORT_ID_122 = 0x007A;

    public static final short SHORT_ID_123 = 0x007B;

    public static final short SHORT_ID_124 = 0x007C;

    public static final short SHORT_ID_125 = 0x007D;

    public static final short SHORT_ID_126 = 0x007E;

    public static final short SHORT_ID_127 = 0x007F;

    /**
     * From 0x0080 upward the values no longer fit a signed byte: (byte) SHORT_ID_128 is -128 and
     * (byte) SHORT_ID_255 is -1, so they must stay short or int.
     */
    public static final short SHORT_ID_128 = 0x0080;

    public static final short SHORT_ID_129 = 0x0081;

    public static final short SHORT_ID_130 = 0x0082;

    public static final short SHORT_ID_131 = 0x0083;

    public static final short SHORT_ID_132 = 0x0084;

    public static final short SHORT_ID_133 = 0x0085;

    public static final short SHORT_ID_134 = 0x0086;

    public static final short SHORT_ID_135 = 0x0087;

    public static final short SHORT_ID_136 = 0x0088;

    public static final short SHORT_ID_137 = 0x0089;

    public static final short SHORT_ID_138 = 0x008A;

    public static final short SHORT_ID_139 = 0x008B;

    public static final short SHORT_ID_140 = 0x008C;

    public static final short SHORT_ID_141 = 0x008D;

    public static final short SHORT_ID_142 = 0x008E;

    public static final short SHORT_ID_143 = 0x008F;

    public static final short SHORT_ID_144 = 0x0090;

    public static final short SHORT_ID_145 = 0x0091;

    public static final short SHORT_ID_146 = 0x0092;

    public static final short SHORT_ID_147 = 0x0093;

    /**
     * The run breaks here: after SHORT_ID_147 (0x0093) come SHORT_ID_156 (0x009C) and SHORT_ID_163
     * (0x00A3), and the contiguous run resumes at SHORT_ID_171 (0x00AB). No name in this class
     * covers 148 to 155, 157 to 162 or 164 to 170, so code walking consecutive values meets
     * numbers with no constant.
     */
    public static final short SHORT_ID_156 = 0x009C;

    public static final short SHORT_ID_163 = 0x00A3;

    /**
     * Contiguous again from 171 to 441. A two-digit hex value converts to its suffix as high × 16
     * + low, e.g. 0xAB = 10 × 16 + 11 = 171.
     */
    public static final short SHORT_ID_171 = 0x00AB;

    public static final short SHORT_ID_172 = 0x00AC;

    public static final short SHORT_ID_173 = 0x00AD;

    public static final short SHORT_ID_174 = 0x00AE;

    public static final short SHORT_ID_175 = 0x00AF;

    public static final short SHORT_ID_176 = 0x00B0;

    public static final short SHORT_ID_177 = 0x00B1;

    public static final short SHORT_ID_178 = 0x00B2;

    public static final short SHORT_ID_179 = 0x00B3;

    public static final short SHORT_ID_180 = 0x00B4;

    public static final short SHORT_ID_181 = 0x00B5;

    public static final short SHORT_ID_182 = 0x00B6;

    public static final short SHORT_ID_183 = 0x00B7;

    public static final short SHORT_ID_184 = 0x00B8;

    public static final short SHORT_ID_185 = 0x00B9;

    public static final short SHORT_ID_186 = 0x00BA;

    public static final short SHORT_ID_187 = 0x00BB;

    public static final short SHORT_ID_188 = 0x00BC;

    public static final short SHORT_ID_189 = 0x00BD;

    public static final short SHORT_ID_190 = 0x00BE;

    public static final short SHORT_ID_191 = 0x00BF;

    public static final short SHORT_ID_192 = 0x00C0;

    public static final short SHORT_ID_193 = 0x00C1;

    public static final short SHORT_ID_194 = 0x00C2;

    public static final short SHORT_ID_195 = 0x00C3;

    public static final short SHORT_ID_196 = 0x00C4;

    public static final short SHORT_ID_197 = 0x00C5;

    public static final short SHORT_ID_198 = 0x00C6;

    public static final short SHORT_ID_199 = 0x00C7;

    public static final short SHORT_ID_200 = 0x00C8;

    public static final short SHORT_ID_201 = 0x00C9;

    public static final short SHORT_ID_202 = 0x00CA;

    public static final short SHORT_ID_203 = 0x00CB;

    public static final short SHORT_ID_204 = 0x00CC;

    public static final short SHORT_ID_205 = 0x00CD;

    public static final short SHORT_ID_206 = 0x00CE;

    public static final short SHORT_ID_207 = 0x00CF;

    public static final short SHORT_ID_208 = 0x00D0;

    public static final short SHORT_ID_209 = 0x00D1;

    public static final short SHORT_ID_210 = 0x00D2;

    public static final short SHORT_ID_211 = 0x00D3;

    public static final short SHORT_ID_212 = 0x00D4;

    public static final short SHORT_ID_213 = 0x00D5;

    public static final short SHORT_ID_214 = 0x00D6;

    public static final short SHORT_ID_215 = 0x00D7;

    public static final short SHORT_ID_216 = 0x00D8;

    public static final short SHORT_ID_217 = 0x00D9;

    public static final short SHORT_ID_218 = 0x00DA;

    public static final short SHORT_ID_219 = 0x00DB;

    public static final short SHORT_ID_220 = 0x00DC;

    public static final short SHORT_ID_221 = 0x00DD;

    public static final short SHORT_ID_222 = 0x00DE;

    public static final short SHORT_ID_223 = 0x00DF;

    public static final short SHORT_ID_224 = 0x00E0;

    public static final short SHORT_ID_225 = 0x00E1;

    public static final short SHORT_ID_226 = 0x00E2;

    public static final short SHORT_ID_227 = 0x00E3;

    public static final short SHORT_ID_228 = 0x00E4;

    public static final short SHORT_ID_229 = 0x00E5;

    public static final short SHORT_ID_230 = 0x00E6;

    public static final short SHORT_ID_231 = 0x00E7;

    public static final short SHORT_ID_232 = 0x00E8;

    public static final short SHORT_ID_233 = 0x00E9;

    public static final short SHORT_ID_234 = 0x00EA;

    public static final short SHORT_ID_235 = 0x00EB;

    public static final short SHORT_ID_236 = 0x00EC;

    public static final short SHORT_ID_237 = 0x00ED;

    public static final short SHORT_ID_238 = 0x00EE;

    public static final short SHORT_ID_239 = 0x00EF;

    public static final short SHORT_ID_240 = 0x00F0;

    public static final short SHORT_ID_241 = 0x00F1;

    public static final short SHORT_ID_242 = 0x00F2;

    public static final short SHORT_ID_243 = 0x00F3;

    public static final short SHORT_ID_244 = 0x00F4;

    public static final short SHORT_ID_245 = 0x00F5;

    public static final short SHORT_ID_246 = 0x00F6;

    public static final short SHORT_ID_247 = 0x00F7;

    public static final short SHORT_ID_248 = 0x00F8;

    public static final short SHORT_ID_249 = 0x00F9;

    public static final short SHORT_ID_250 = 0x00FA;

    public static final short SHORT_ID_251 = 0x00FB;

    public static final short SHORT_ID_252 = 0x00FC;

    public static final short SHORT_ID_253 = 0x00FD;

    public static final short SHORT_ID_254 = 0x00FE;

    public static final short SHORT_ID_255 = 0x00FF;

    /**
     * First value that needs more than eight bits: 0x0100 = 256. A short holds it exactly, while
     * (byte) SHORT_ID_256 gives 0 because only the low eight bits survive.
     */
    public static final short SHORT_ID_256 = 0x0100;

    public static final short SHORT_ID_257 = 0x0101;

    public static final short SHORT_ID_258 = 0x0102;

    public static final short SHORT_ID_259 = 0x0103;

    public static final short SHORT_ID_260 = 0x0104;

    public static final short SHORT_ID_261 = 0x0105;

    public static final short SHORT_ID_262 = 0x0106;

    public static final short SHORT_ID_263 = 0x0107;

    public static final short SHORT_ID_264 = 0x0108;

    public static final short SHORT_ID_265 = 0x0109;

    public static final short SHORT_ID_266 = 0x010A;

    public static final short SHORT_ID_267 = 0x010B;

    public static final short SHORT_ID_268 = 0x010C;

    public static final short SHORT_ID_269 = 0x010D;

    public static final short SHORT_ID_270 = 0x010E;

    public static final short SHORT_ID_271 = 0x010F;

    public static final short SHORT_ID_272 = 0x0110;

    public static final short SHORT_ID_273 = 0x0111;

    public static final short SHORT_ID_274 = 0x0112;

    public static final short SHORT_ID_275 = 0x0113;

    public static final short SHORT_ID_276 = 0x0114;

    public static final short SHORT_ID_277 = 0x0115;

    public static final short SHORT_ID_278 = 0x0116;

    public static final short SHORT_ID_279 = 0x0117;

    public static final short SHORT_ID_280 = 0x0118;

    public static final short SHORT_ID_281 = 0x0119;

    public static final short SHORT_ID_282 = 0x011A;

    public static final short SHORT_ID_283 = 0x011B;

    public static final short SHORT_ID_284 = 0x011C;

    public static final short SHORT_ID_285 = 0x011D;

    public static final short SHORT_ID_286 = 0x011E;

    public static final short SHORT_ID_287 = 0x011F;

    public static final short SHORT_ID_288 = 0x0120;

    public static final short SHORT_ID_289 = 0x0121;

    public static final short SHORT_ID_290 = 0x0122;

    public static final short SHORT_ID_291 = 0x0123;

    public static final short SHORT_ID_292 = 0x0124;

    public static final short SHORT_ID_293 = 0x0125;

    public static final short SHORT_ID_294 = 0x0126;

    public static final short SHORT_ID_295 = 0x0127;

    public static final short SHORT_ID_296 = 0x0128;

    public static final short SHORT_ID_297 = 0x0129;

    public static final short SHORT_ID_298 = 0x012A;

    public static final short SHORT_ID_299 = 0x012B;

    public static final short SHORT_ID_300 = 0x012C;

    public static final short SHORT_ID_301 = 0x012D;

    public static final short SHORT_ID_302 = 0x012E;

    public static final short SHORT_ID_303 = 0x012F;

    public static final short SHORT_ID_304 = 0x0130;

    public static final short SHORT_ID_305 = 0x0131;

    public static final short SHORT_ID_306 = 0x0132;

    public static final short SHORT_ID_307 = 0x0133;

    public static final short SHORT_ID_308 = 0x0134;

    public static final short SHORT_ID_309 = 0x0135;

    public static final short SHORT_ID_310 = 0x0136;

    public static final short SHORT_ID_311 = 0x0137;

    public static final short SHORT_ID_312 = 0x0138;

    public static final short SHORT_ID_313 = 0x0139;

    public static final short SHORT_ID_314 = 0x013A;

    public static final short SHORT_ID_315 = 0x013B;

    public static final short SHORT_ID_316 = 0x013C;

    public static final short SHORT_ID_317 = 0x013D;

    public static final short SHORT_ID_318 = 0x013E;

    public static final short SHORT_ID_319 = 0x013F;

    public static final short SHORT_ID_320 = 0x0140;

    public static final short SHORT_ID_321 = 0x0141;

    public static final short SHORT_ID_322 = 0x0142;

    public static final short SHORT_ID_323 = 0x0143;

    public static final short SHORT_ID_324 = 0x0144;

    public static final short SHORT_ID_325 = 0x0145;

    public static final short SHORT_ID_326 = 0x0146;

    public static final short SHORT_ID_327 = 0x0147;

    public static final short SHORT_ID_328 = 0x0148;

    public static final short SHORT_ID_329 = 0x0149;

    public static final short SHORT_ID_330 = 0x014A;

    public static final short SHORT_ID_331 = 0x014B;

    public static final short SHORT_ID_332 = 0x014C;

    public static final short SHORT_ID_333 = 0x014D;

    public static final short SHORT_ID_334 = 0x014E;

    public static final short SHORT_ID_335 = 0x014F;

    public static final short SHORT_ID_336 = 0x0150;

    public static final short SHORT_ID_337 = 0x0151;

    public static final short SHORT_ID_338 = 0x0152;

    public static final short SHORT_ID_339 = 0x0153;

    public static final short SHORT_ID_340 = 0x0154;

    public static final short SHORT_ID_341 = 0x0155;

    public static final short SHORT_ID_342 = 0x0156;

    public static final short SHORT_ID_343 = 0x0157;

    public static final short SHORT_ID_344 = 0x0158;

    public static final short SHORT_ID_345 = 0x0159;

    public static final short SHORT_ID_346 = 0x015A;

    public static final short SHORT_ID_347 = 0x015B;

    public static final short SHORT_ID_348 = 0x015C;

    public static final short SHORT_ID_349 = 0x015D;

    public static final short SHORT_ID_350 = 0x015E;

    public static final short SHORT_ID_351 = 0x015F;

    public static final short SHORT_ID_352 = 0x0160;

    public static final short SHORT_ID_353 = 0x0161;

    public static final short SHORT_ID_354 = 0x0162;

    public static final short SHORT_ID_355 = 0x0163;

    public static final short SHORT_ID_356 = 0x0164;

    public static final short SHORT_ID_357 = 0x0165;

    public static final short SHORT_ID_358 = 0x0166;

    public static final short SHORT_ID_359 = 0x0167;

    public static final short SHORT_ID_360 = 0x0168;

    public static final short SHORT_ID_361 = 0x0169;

    public static final short SHORT_ID_362 = 0x016A;

    public static final short SHORT_ID_363 = 0x016B;

    public static final short SHORT_ID_364 = 0x016C;

    public static final short SHORT_ID_365 = 0x016D;

    public static final short SHORT_ID_366 = 0x016E;

    public static final short SHORT_ID_367 = 0x016F;

    public static final short SHORT_ID_368 = 0x0170;

    public static final short SHORT_ID_369 = 0x0171;

    public static final short SHORT_ID_370 = 0x0172;

    public static final short SHORT_ID_371 = 0x0173;

    public static final short SHORT_ID_372 = 0x0174;

    public static final short SHORT_ID_373 = 0x0175;

    public static final short SHORT_ID_374 = 0x0176;

    public static final short SHORT_ID_375 = 0x0177;

    public static final short SHORT_ID_376 = 0x0178;

    public static final short SHORT_ID_377 = 0x0179;

    public static final short SHORT_ID_378 = 0x017A;

    public static final short SHORT_ID_379 = 0x017B;

    public static final short SHORT_ID_380 = 0x017C;

    public static final short SHORT_ID_381 = 0x017D;

    public static final short SHORT_ID_382 = 0x017E;

    public static final short SHORT_ID_383 = 0x017F;

    public static final short SHORT_ID_384 = 0x0180;

    public static final short SHORT_ID_385 = 0x0181;

    public static final short SHORT_ID_386 = 0x0182;

    public static final short SHORT_ID_387 = 0x0183;

    public static final short SHORT_ID_388 = 0x0184;

    public static final short SHORT_ID_389 = 0x0185;

    public static final short SHORT_ID_390 = 0x0186;

    public static final short SHORT_ID_391 = 0x0187;

    public static final short SHORT_ID_392 = 0x0188;

    public static final short SHORT_ID_393 = 0x0189;

    public static final short SHORT_ID_394 = 0x018A;

    public static final short SHORT_ID_395 = 0x018B;

    public static final short SHORT_ID_396 = 0x018C;

    public static final short SHORT_ID_397 = 0x018D;

    public static final short SHORT_ID_398 = 0x018E;

    public static final short SHORT_ID_399 = 0x018F;

    public static final short SHORT_ID_400 = 0x0190;

    public static final short SHORT_ID_401 = 0x0191;

    public static final short SHORT_ID_402 = 0x0192;

    public static final short SHORT_ID_403 = 0x0193;

    public static final short SHORT_ID_404 = 0x0194;

    public static final short SHORT_ID_405 = 0x0195;

    public static final short SHORT_ID_406 = 0x0196;

    public static final short SHORT_ID_407 = 0x0197;

    public static final short SHORT_ID_408 = 0x0198;

    public static final short SHORT_ID_409 = 0x0199;

    public static final short SHORT_ID_410 = 0x019A;

    public static final short SHORT_ID_411 = 0x019B;

    public static final short SHORT_ID_412 = 0x019C;

    public static final short SHORT_ID_413 = 0x019D;

    public static final short SHORT_ID_414 = 0x019E;

    public static final short SHORT_ID_415 = 0x019F;

    public static final short SHORT_ID_416 = 0x01A0;

    public static final short SHORT_ID_417 = 0x01A1;

    public static final short SHORT_ID_418 = 0x01A2;

    public static final short SHORT_ID_419 = 0x01A3;

    public static final short SHORT_ID_420 = 0x01A4;

    public static final short SHORT_ID_421 = 0x01A5;

    public static final short SHORT_ID_422 = 0x01A6;

    public static final short SHORT_ID_423 = 0x01A7;

    public static final short SHORT_ID_424 = 0x01A8;

    public static final short SHORT_ID_425 = 0x01A9;

    public static final short SHORT_ID_426 = 0x01AA;

    public static final short SHORT_ID_427 = 0x01AB;

    public static final short SHORT_ID_428 = 0x01AC;

    public static final short SHORT_ID_429 = 0x01AD;

    public static final short SHORT_ID_430 = 0x01AE;

    public static final short SHORT_ID_431 = 0x01AF;

    public static final short SHORT_ID_432 = 0x01B0;

    public static final short SHORT_ID_433 = 0x01B1;

    public static final short SHORT_ID_434 = 0x01B2;

    public static final short SHORT_ID_435 = 0x01B3;

    public static final short SHORT_ID_436 = 0x01B4;

    public static final short SHORT_ID_437 = 0x01B5;

    public static final short SHORT_ID_438 = 0x01B6;

    public static final short SHORT_ID_439 = 0x01B7;

    public static final short SHORT_ID_440 = 0x01B8;

    /**
     * Highest constant of the class: 0x01B9 = 1 × 256 + 11 × 16 + 9 = 441. Counting 148 values
     * from 0 to 147, the two single ones at 156 and 163, and 271 from 171 to 441 gives 421
     * SHORT_ID constants.
     */
    public static final short SHORT_ID_441 = 0x01B9;

    /** 资源名称表 */
    public static final String[] resourceNames = {"bg_01_00", "bg_01_01",
            "bg_01_02", "bg_01_03", "bg_01_04", "bg_01_05", "bg_01_06",
            "bg_01_07", "bg_01_08", "bg_01_09", "bg_02_00", "bg_02_01",
            "bg_02_02", "bg_02_03", "bg_02_04", "bg_02_05", "bg_02_06",
            "bg_02_07", "bg_02_08", "bg_02_09", "bg_03_00", "bg_03_01",
            "bg_03_02", "bg_03_03", "bg_03_04", "bg_03_05", "bg_03_06",
            "bg_03_07", "bg_03_08", "bg_03_09", "bg_04_00", "bg_04_01",
            "bg_04_02", "bg_04_03", "bg_04_04", "bg_04_05", "bg_04_06",
            "bg_04_07", "bg_04_08", "bg_04_09", "bg_05_00", "bg_05_01",
            "bg_05_02", "bg_05_03", "bg_05_04", "bg_05_05", "bg_05_06",
            "bg_05_07", "bg_05_08", "bg_05_09", "bg_06_00", "bg_06_01",
            "bg_06_02", "bg_06_03", "bg_06_04", "bg_06_05", "bg_06_06",
            "bg_06_07", "bg_06_08", "bg_06_09", "bg_07_00", "bg_07_01",
            "bg_07_02", "bg_07_03", "bg_07_04", "bg_07_05", "bg_07_06",
            "bg_07_07", "bg_07_08", "bg_07_09", "bg_08_00", "bg_08_01",
            "bg_08_02", "bg_08_03", "bg_08_04", "bg_08_05", "bg_08_06",
            "bg_08_07", "bg_08_08", "bg_08_09", "bg_09_00", "bg_09_01",
            "bg_09_02", "bg_09_03", "bg_09_04", "bg_09_05", "bg_09_06",
            "bg_09_07", "bg_09_08", "bg_09_09", "bg_bottom_00", "bg_bottom_01",
            "bg_card_game", "bg_ending", "bg_mini3_01_00", "bg_mini3_01_01",
            "bg_mini3_01_02", "bg_mini3_01_03", "bg_mini3_01_04",
            "bg_mini3_01_05", "bg_mini3_01_06", "bg_mini3_01_07",
            "bg_select_minigame_00", "bg_select_minigame_01",
            "bg_select_minigame_02", "bg_select_minigame_03",
            "bg_select_minigame_04", "bg_select_minigame_05",
            "bg_select_minigame_06", "bg_select_minigame_07", "black1",
            "black", "card_01", "card_02", "card_03", "card_04", "card_05",
            "card_06", "chat_00", "chat_01", "effect_get_item_00",
            "effect_get_item_01", "effect_heal_00", "effect_heal_01",
            "effect_heal_02", "effect_hit_00_00", "effect_hit_00_01",
            "effect_hit_00_02", "effect_hit_01_00", "effect_hit_01_01",
            "effect_hit_01_02", "effect_hit_01_03", "effect_hit_02_00",
            "effect_hit_02_01", "effect_miss_00_00", "effect_sheild_00",
            "effect_shield_01", "gun_01", "gun_02", "gun_03", "gun_04",
            "gun_05", "gun_06", "gun_07", "gun_08", "gun_effect", "hammer_00",
            "hammer_01", "help_control_01", "help_control_02",
            "help_control_03", "help_control_04", "help_control_05",
            "help_control_06", "help_control_07", "help_control_08",
            "help_item", "help_item", "help_item", "help_item", "help_item",
            "help_item", "help_item", "help_weapon", "help_weapon",
            "help_weapon", "help_weapon", "help_weapon", "help_weapon",
            "help_weapon", "help_weapon", "hpball_00", "hpball_01", "hpbar_00",
            "hpbar_01", "human_01_00", "human_01_01", "human_01_02",
            "human_01_03", "human_01_04", "human_01_05", "human_02_00",
            "human_02_01", "human_02_02", "human_02_03", "human_02_04",
            "human_02_05", "intro_bg_01_00", "intro_bg_01_01", "intro_bg_01_02",
            "intro_bg_01_03", "intro_bg_01_04", "intro_bg_01_05",
            "intro_bg_01_06", "intro_bg_01_07", "intro_item_01",
            "intro_item_02", "intro_item_03", "intro_item_04", "intro_item_05",
            "intro_item_06", "intro_item_07", "intro_item_08", "level",
            "level_start", "logo_0", "logo_1", "logo_2", "logo_hotdog_01",
            "mission_01", "mission_02", "mission_03", "mission_04",
            "mission_05", "mission_06", "mission_07", "mission_08",
            "mission_09", "mission_10", "mission_11", "mission_12",
            "mission_13", "mission_14", "mission_failed_01",
            "mission_failed_02", "mission_mini_01", "mission_mini_02",
            "mission_mini_03", "mission_mini_04", "mission_mini_05",
            "mission_mini_06", "mission_success_01", "mission_success_02",
            "mob_01_00", "mob_01_01", "mob_01_02", "mob_01_03", "mob_01_04",
            "mob_02_00", "mob_02_01", "mob_02_02", "mob_02_03", "mob_02_04",
            "mob_03_00", "mob_03_01", "mob_03_02", "mob_03_03", "mob_03_04",
            "mob_04_00", "mob_04_01", "mob_04_02", "mob_04_03", "mob_04_04",
            "mob_05_00", "mob_05_01", "mob_05_02", "mob_05_03", "mob_05_04",
            "mob_06_00", "mob_06_01", "mob_06_02", "mob_06_03", "mob_06_04",
            "mob_07_00", "mob_07_01", "mob_07_02", "mob_07_03", "mob_07_04",
            "mob_08_00", "mob_08_01", "mob_08_02", "mob_08_03", "mob_08_04",
            "mob_08_05", "shadow_01", "shadow_02", "shadow_03",
            "touch_the_screen", "tutorial_01", "tutorial_02", "tutorial_03",
            "tutorial_04", "tutorial_05", "tutorial_06", "tutorial_07",
            "tutorial_08", "tutorial_09", "tutorial_10", "tutorial_11",
            "tutorial_12", "tutorial_13", "tutorial_14", "tutorial_15",
            "tutorial_16", "tutorial_17", "tutorial_18", "tutorial_19",
            "tutorial_20", "tutorial_21", "tutorial_22", "tutorial_23",
            "tutorial_24", "tutorial_25", "tutorial_26", "tutorial_27",
            "tutorial_28", "tutorial_29", "tutorial_30", "tutorial_31",
            "tutorial_32", "tutorial_33", "tutorial_34", "tutorial_35",
            "tutorial_36", "tutorial_37", "tutorial_38", "tutorial_39",
            "tutorial_40", "tutorial_41", "tutorial_42", "tutorial_43",
            "tutorial_44", "tutorial_45", "tutorial_46", "tutorial_47",
            "tutorial_48", "tutorial_49", "tutorial_50", "ui_arrow_back_00",
            "ui_arrow_back_01", "ui_arrow_left_00", "ui_arrow_right_00",
            "ui_chat_box_00", "ui_icon_bullet", "ui_icon_finger_00",
            "ui_icon_finger_01", "ui_icon_gun_01", "ui_icon_gun_02",
            "ui_icon_gun_03", "ui_icon_gun_04", "ui_icon_gun_05",
            "ui_icon_gun_06", "ui_icon_gun_07", "ui_icon_gun_08",
            "ui_icon_life", "ui_imot_heart", "ui_imot_smile", "ui_item_bomb",
            "ui_item_bullet", "ui_item_heal", "ui_item_injector",
            "ui_item_sheild", "ui_item_time", "ui_num_s00", "ui_num_s01",
            "ui_num_s02", "ui_num_s03", "ui_num_s04", "ui_num_s05",
            "ui_num_s06", "ui_num_s07", "ui_num_s08", "ui_num_s09",
            "ui_num_s10", "ui_num_s11", "ui_num_s12", "ui_num_s13",
            "ui_num_w00", "ui_num_w01", "ui_num_w02", "ui_num_w03",
            "ui_num_w04", "ui_num_w05", "ui_num_w06", "ui_num_w07",
            "ui_num_w08", "ui_num_w09", "ui_num_w10", "ui_num_w11",
            "ui_num_y00", "ui_num_y01", "ui_num_y02", "ui_num_y03",
            "ui_num_y04", "ui_num_y05", "ui_num_y06", "ui_num_y07",
            "ui_num_y08", "ui_num_y09", "ui_num_y10", "ui_popup_05_01",
            "ui_popup_05_02", "ui_popup_help_00", "ui_popup_help_01",
            "ui_popup_help_02", "ui_popup_help_03", "ui_popup_help_04",
            "ui_popup_help_05", "ui_popup_help_06", "ui_popup_help_07",
            "ui_radio_00", "ui_radio_01", "1", "ui_text_continue_game",
            "ui_text_easy_00", "ui_text_easy_01", "ui_text_game_continue",
            "ui_text_game_life", "ui_text_game_no_00",
            "ui_text_game_reload_00", "ui_text_game_reload_01",
            "ui_text_game_score", "ui_text_game_stage", "ui_text_game_time",
            "ui_text_game_yes_00", "ui_text_go_main_00", "ui_text_go_play_00",
            "ui_text_hard_00", "ui_text_hard_01", "ui_text_help_control",
            "ui_text_help_item", "ui_text_help_weapon", "ui_text_main_01_00",
            "ui_text_main_02_00", "ui_text_main_03_00", "ui_text_main_03_01",
            "ui_text_main_04_00", "ui_text_main_05_00", "ui_text_new_game",
            "ui_text_option", "ui_text_page", "ui_text_the_end",
            "ui_text_tutorial", "ui_valume_00", "ui_valume_01", "ui_valume_02",
            "ui_valume_03", "ui_valume_off", "ui_vib_off_00", "ui_vib_off_01",
            "ui_vib_on_00", "ui_vib_on_01",};
}
