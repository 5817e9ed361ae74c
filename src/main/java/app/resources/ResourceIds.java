/*
 * Declares data only: int constants that are zero-based positions, from 0 up to 64, and int arrays
 * whose entries are attribute IDs. A position means something only against the one array it was
 * counted in. The class itself does not pair constants with arrays, and the same number is reused
 * for many arrays, so the caller supplies the pairing. The position constants are compile-time
 * constants that get copied into callers, while the arrays are built once during class
 * initialization and then shared by every reader.
 */
package app.resources;

/**
 * Styleable attribute arrays and the indices of the attributes within them.
 */
public final class ResourceIds {

    /**
     * Each of these is a static final int with a literal value, so javac copies the number into
     * every class that reads it, and a new value reaches a caller only once that caller is
     * recompiled too. A value is a zero-based position: 7 selects the eighth entry of its array,
     * and any value at or beyond that array's length makes the read throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int indexA0 = 7;
    public static final int indexA1 = 1;
    public static final int indexA5 = 10;
    public static final int indexA6 = 4;
    /**
     * indexA7 through indexW7 hold 40 to 64, the highest positions in the class, so they fit only
     * long arrays. indexW7 at 64 needs at least 65 entries, which attrSetL6 has and most arrays
     * here do not. Using one of these with a short array such as attrSetE, which has 6 entries,
     * throws rather than returning a default.
     */
    public static final int indexA7 = 40;
    public static final int indexB0 = 8;
    public static final int indexB1 = 2;
    public static final int indexB2 = 0;
    /**
     * Many constants hold 0, such as indexB2, indexB3, indexD and indexD2. Because every array
     * starts at position 0, equal values here say nothing about equal attributes, and two zero
     * constants can read different IDs from different arrays.
     */
    public static final int indexB3 = 0;
    public static final int indexB6 = 5;
    public static final int indexB7 = 41;
    public static final int indexC0 = 9;
    public static final int indexC1 = 3;
    public static final int indexC3 = 1;
    public static final int indexC6 = 6;
    public static final int indexC7 = 42;
    public static final int indexD = 0;
    public static final int indexD0 = 10;
    public static final int indexD1 = 4;
    public static final int indexD2 = 0;
    public static final int indexD3 = 2;
    public static final int indexD6 = 7;
    public static final int indexD7 = 43;
    public static final int indexE = 1;
    public static final int indexE0 = 11;
    public static final int indexE1 = 5;
    public static final int indexE2 = 1;
    public static final int indexE5 = 0;
    public static final int indexE6 = 8;
    public static final int indexE7 = 44;
    public static final int indexF = 2;
    public static final int indexF0 = 12;
    public static final int indexF1 = 6;
    public static final int indexF3 = 1;
    public static final int indexF4 = 0;
    public static final int indexF5 = 1;
    public static final int indexF6 = 9;
    public static final int indexF7 = 45;
    public static final int indexG = 3;
    public static final int indexG0 = 13;
    public static final int indexG1 = 7;
    public static final int indexG3 = 2;
    public static final int indexG4 = 1;
    public static final int indexG5 = 2;
    public static final int indexG6 = 10;
    public static final int indexG7 = 46;
    public static final int indexH = 4;
    public static final int indexH0 = 14;
    public static final int indexH1 = 8;
    public static final int indexH3 = 3;
    public static final int indexH4 = 2;
    public static final int indexH5 = 3;
    public static final int indexH6 = 12;
    public static final int indexH7 = 47;
    public static final int indexI = 5;
    public static final int indexI0 = 15;
    public static final int indexI1 = 9;
    public static final int indexI2 = 0;
    public static final int indexI3 = 4;
    public static final int indexI4 = 3;
    public static final int indexI5 = 4;
    public static final int indexI6 = 14;
    public static final int indexI7 = 48;
    public static final int indexJ = 6;
    public static final int indexJ0 = 16;
    public static final int indexJ1 = 10;
    public static final int indexJ2 = 1;
    public static final int indexJ3 = 6;
    public static final int indexJ4 = 4;
    public static final int indexJ5 = 5;
    public static final int indexJ7 = 49;
    public static final int indexK0 = 17;
    public static final int indexK1 = 11;
    public static final int indexK2 = 2;
    public static final int indexK3 = 7;
    public static final int indexK4 = 5;
    public static final int indexK5 = 6;
    public static final int indexK6 = 0;
    public static final int indexK7 = 50;
    public static final int indexL0 = 18;
    public static final int indexL1 = 12;
    public static final int indexL3 = 8;
    public static final int indexL4 = 6;
    public static final int indexL5 = 7;
    public static final int indexL7 = 51;
    public static final int indexM = 0;
    public static final int indexM0 = 19;
    public static final int indexM1 = 13;
    public static final int indexM3 = 9;
    public static final int indexM4 = 7;
    public static final int indexM6 = 0;
    public static final int indexM7 = 52;
    public static final int indexN = 1;
    public static final int indexN0 = 20;
    public static final int indexN1 = 14;
    public static final int indexN4 = 8;
    public static final int indexN6 = 1;
    public static final int indexN7 = 53;
    public static final int indexO = 2;
    public static final int indexO0 = 21;
    public static final int indexO1 = 15;
    public static final int indexO3 = 0;
    public static final int indexO4 = 9;
    public static final int indexO6 = 2;
    public static final int indexO7 = 54;
    public static final int indexP = 3;
    public static final int indexP0 = 22;
    public static final int indexP1 = 16;
    public static final int indexP2 = 0;
    public static final int indexP3 = 1;
    public static final int indexP4 = 10;
    public static final int indexP6 = 3;
    /**
     * This run skips from indexO7 at 54 to indexP7 at 57, so no constant in the run reads position
     * 55 or 56.
     */
    public static final int indexP7 = 57;
    public static final int indexQ = 4;
    public static final int indexQ0 = 23;
    public static final int indexQ1 = 17;
    public static final int indexQ2 = 1;
    public static final int indexQ3 = 2;
    public static final int indexQ6 = 4;
    public static final int indexQ7 = 58;
    public static final int indexR = 5;
    public static final int indexR0 = 24;
    public static final int indexR1 = 18;
    public static final int indexR2 = 2;
    public static final int indexR3 = 3;
    public static final int indexR6 = 5;
    public static final int indexR7 = 59;
    public static final int indexS = 6;
    public static final int indexS0 = 25;
    public static final int indexS1 = 19;
    public static final int indexS3 = 4;
    public static final int indexS6 = 6;
    public static final int indexS7 = 60;
    public static final int indexT = 7;
    public static final int indexT0 = 26;
    public static final int indexT3 = 5;
    public static final int indexT6 = 7;
    public static final int indexT7 = 61;
    public static final int indexU = 8;
    public static final int indexU0 = 27;
    /**
     * Values do not follow name order: indexS1 is 19, indexU1 drops back to 0 and indexa1 is 33,
     * so a neighbouring constant is no guide to the value a name should hold.
     */
    public static final int indexU1 = 0;
    public static final int indexU3 = 6;
    public static final int indexU6 = 8;
    public static final int indexU7 = 62;
    public static final int indexV = 9;
    public static final int indexV0 = 28;
    public static final int indexV1 = 1;
    public static final int indexV3 = 7;
    public static final int indexV5 = 0;
    public static final int indexV6 = 9;
    public static final int indexV7 = 63;
    public static final int indexW = 10;
    public static final int indexW0 = 29;
    public static final int indexW3 = 8;
    public static final int indexW5 = 1;
    public static final int indexW6 = 10;
    public static final int indexW7 = 64;
    public static final int indexX0 = 30;
    public static final int indexX3 = 9;
    public static final int indexX5 = 2;
    public static final int indexX6 = 11;
    public static final int indexY = 0;
    public static final int indexY0 = 31;
    public static final int indexY4 = 0;
    public static final int indexY5 = 3;
    public static final int indexY6 = 12;
    /**
     * indexY7 and indexZ7 are 0 and 1 even though indexA7 through indexW7 are 40 and above, so a
     * shared suffix does not imply one shared numbering.
     */
    public static final int indexY7 = 0;
    /**
     * indexA0 to indexZ0 rise by exactly one from 7 to 32. Since positions are fixed numbers,
     * inserting one ID into an array at position 7 moves the entry that was at 32 to 33. Every
     * constant at or past the insertion point for that array then has to be raised by one, and
     * removing an entry needs the reverse.
     */
    public static final int indexZ0 = 32;
    public static final int indexZ5 = 4;
    public static final int indexZ6 = 13;
    public static final int indexZ7 = 1;
    public static final int indexa0 = 0;
    public static final int indexa1 = 33;
    public static final int indexa4 = 0;
    public static final int indexa6 = 5;
    public static final int indexa7 = 14;
    public static final int indexa8 = 2;
    public static final int indexb0 = 1;
    public static final int indexb1 = 34;
    public static final int indexb4 = 1;
    public static final int indexb6 = 6;
    public static final int indexb7 = 15;
    public static final int indexc0 = 2;
    public static final int indexc1 = 35;
    public static final int indexc6 = 7;
    public static final int indexc7 = 16;
    public static final int indexd0 = 3;
    public static final int indexd1 = 36;
    public static final int indexd4 = 0;
    public static final int indexd6 = 8;
    public static final int indexd7 = 17;
    public static final int indexe0 = 4;
    public static final int indexe1 = 37;
    public static final int indexe4 = 1;
    public static final int indexe5 = 0;
    public static final int indexe6 = 9;
    public static final int indexe7 = 18;
    public static final int indexf0 = 5;
    public static final int indexf1 = 39;
    public static final int indexf3 = 0;
    public static final int indexf6 = 10;
    public static final int indexf7 = 19;
    public static final int indexg0 = 6;
    public static final int indexg1 = 40;
    public static final int indexg4 = 0;
    public static final int indexg6 = 11;
    public static final int indexg7 = 20;
    public static final int indexh0 = 7;
    public static final int indexh1 = 41;
    public static final int indexh3 = 0;
    public static final int indexh4 = 1;
    public static final int indexh5 = 0;
    public static final int indexh6 = 12;
    public static final int indexh7 = 21;
    public static final int indexi0 = 8;
    public static final int indexi2 = 0;
    public static final int indexi3 = 1;
    public static final int indexi5 = 1;
    public static final int indexi6 = 13;
    public static final int indexi7 = 22;
    public static final int indexj0 = 9;
    public static final int indexj1 = 0;
    public static final int indexj2 = 1;
    public static final int indexj3 = 2;
    public static final int indexj4 = 0;
    public static final int indexj5 = 2;
    public static final int indexj6 = 14;
    public static final int indexj7 = 23;
    public static final int indexk0 = 10;
    public static final int indexk1 = 1;
    public static final int indexk3 = 3;
    public static final int indexk4 = 1;
    public static final int indexk5 = 3;
    public static final int indexk6 = 15;
    public static final int indexk7 = 24;
    public static final int indexl = 0;
    public static final int indexl0 = 11;
    public static final int indexl1 = 2;
    public static final int indexl2 = 0;
    public static final int indexl3 = 4;
    public static final int indexl4 = 2;
    public static final int indexl5 = 4;
    public static final int indexl6 = 16;
    public static final int indexl7 = 25;
    public static final int indexm = 1;
    public static final int indexm0 = 12;
    public static final int indexm1 = 3;
    public static final int indexm2 = 1;
    public static final int indexm3 = 5;
    public static final int indexm5 = 5;
    public static final int indexm6 = 17;
    public static final int indexm7 = 26;
    public static final int indexn = 2;
    public static final int indexn0 = 13;
    public static final int indexn1 = 4;
    public static final int indexn2 = 2;
    public static final int indexn3 = 6;
    public static final int indexn4 = 0;
    public static final int indexn5 = 6;
    public static final int indexn6 = 18;
    public static final int indexn7 = 27;
    public static final int indexo = 3;
    public static final int indexo0 = 14;
    public static final int indexo1 = 5;
    public static final int indexo2 = 3;
    public static final int indexo3 = 7;
    public static final int indexo4 = 1;
    public static final int indexo5 = 7;
    public static final int indexo6 = 19;
    public static final int indexo7 = 28;
    public static final int indexp = 4;
    public static final int indexp0 = 15;
    public static final int indexp1 = 6;
    public static final int indexp2 = 4;
    public static final int indexp3 = 8;
    public static final int indexp4 = 2;
    public static final int indexp5 = 8;
    public static final int indexp6 = 20;
    public static final int indexp7 = 29;
    public static final int indexq = 5;
    public static final int indexq0 = 16;
    public static final int indexq2 = 5;
    public static final int indexq3 = 9;
    public static final int indexq5 = 9;
    public static final int indexq6 = 21;
    public static final int indexq7 = 30;
    public static final int indexr = 6;
    public static final int indexr2 = 6;
    public static final int indexr3 = 10;
    public static final int indexr6 = 22;
    public static final int indexr7 = 31;
    public static final int indexs = 7;
    public static final int indexs1 = 0;
    public static final int indexs2 = 7;
    public static final int indexs3 = 11;
    public static final int indexs4 = 0;
    public static final int indexs5 = 0;
    public static final int indexs6 = 23;
    public static final int indexs7 = 32;
    public static final int indext1 = 1;
    public static final int indext2 = 8;
    public static final int indext3 = 12;
    public static final int indext4 = 1;
    public static final int indext5 = 1;
    public static final int indext6 = 24;
    public static final int indext7 = 33;
    public static final int indexu0 = 0;
    public static final int indexu2 = 9;
    public static final int indexu3 = 13;
    public static final int indexu4 = 2;
    public static final int indexu5 = 2;
    public static final int indexu6 = 25;
    public static final int indexu7 = 34;
    public static final int indexv = 0;
    public static final int indexv0 = 1;
    public static final int indexv1 = 0;
    public static final int indexv2 = 10;
    public static final int indexv3 = 14;
    public static final int indexv5 = 3;
    public static final int indexv7 = 35;
    public static final int indexw = 1;
    public static final int indexw0 = 3;
    public static final int indexw1 = 1;
    public static final int indexw2 = 11;
    public static final int indexw3 = 15;
    public static final int indexw5 = 4;
    public static final int indexw6 = 0;
    public static final int indexw7 = 36;
    public static final int indexx0 = 4;
    public static final int indexx1 = 2;
    public static final int indexx2 = 12;
    public static final int indexx3 = 16;
    public static final int indexx5 = 5;
    public static final int indexx6 = 1;
    public static final int indexx7 = 37;
    public static final int indexy0 = 5;
    public static final int indexy2 = 15;
    public static final int indexy3 = 19;
    public static final int indexy5 = 6;
    public static final int indexy6 = 2;
    public static final int indexy7 = 38;
    public static final int indexz0 = 6;
    public static final int indexz1 = 0;
    public static final int indexz2 = 16;
    public static final int indexz3 = 20;
    public static final int indexz5 = 9;
    public static final int indexz6 = 3;
    public static final int indexz7 = 39;
    /**
     * A position is counted from the start of each array separately: 2130969001 is at position 12
     * here, after twelve smaller IDs, but at position 3 in attrSetK and at position 1 in
     * attrSetUpperL. A constant computed for this array therefore gives a different attribute, or
     * an exception, when applied to another one. Entries rise in value from first to last.
     */
    public static final int[] attrSetA = {2130968644, 2130968651, 2130968652, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968953, 2130968974, 2130968975, 2130969001, 2130969096, 2130969104, 2130969110, 2130969111, 2130969114, 2130969133, 2130969153, 2130969280, 2130969389, 2130969443, 2130969450, 2130969451, 2130969599, 2130969603, 2130969709, 2130969721};
    /**
     * With one entry this array accepts only position 0, and any larger constant throws. Its ID
     * 16842931 also opens attrSetZ2 and attrSetd2, where it is likewise at position 0.
     */
    public static final int[] attrSetB = {16842931};
    /**
     * static final fixes which array the field refers to, not its elements. Each element can still
     * be assigned, and every class that reads the field gets this same array object, so a write
     * through any reference changes what all readers see.
     */
    public static final int[] attrSetC = {16843071};
    /**
     * Empty: its length is 0, so no index constant is valid for it, not even the ones holding 0.
     * Reading any element throws ArrayIndexOutOfBoundsException, and only its length can be used.
     */
    public static final int[] attrSetD = {};
    /**
     * Shares its first two IDs with attrSetA at positions 0 and 1, then diverges: 2130969096 is at
     * position 3 here but at 13 in attrSetA. Only positions 0 and 1 mean the same attribute in
     * both arrays.
     */
    public static final int[] attrSetE = {2130968644, 2130968651, 2130968853, 2130969096, 2130969603, 2130969721};
    /**
     * Unlike the int constants, the arrays are not compile-time constants. They are created when
     * this class is initialized, so a caller compiled earlier reads the current contents without
     * being recompiled.
     */
    public static final int[] attrSetF = {2130969024, 2130969139};
    public static final int[] attrSetG = {16842994, 2130968702, 2130968703, 2130969268, 2130969269, 2130969384, 2130969555, 2130969558};
    /**
     * Holds the same six IDs in the same order as attrSetO5, but as a separate array object, so an
     * element written into one does not show up in the other.
     */
    public static final int[] attrSetH = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] attrSetI = {16842960, 16843161};
    public static final int[] attrSetJ = {16843161, 16843849, 16843850, 16843851};
    public static final int[] attrSetK = {16842964, 16843919, 16844096, 2130969001, 2130969025, 2130969256, 2130969257, 2130969593};
    public static final int[] attrSetT = {2130969587, 2130969588, 2130969590, 2130969591};
    public static final int[] attrSetU = {2130969253, 2130969254};
    public static final int[] attrSetX = {16843033, 2130969576, 2130969707, 2130969708};
    public static final int[] attrSetY = {16843074, 2130969703, 2130969704, 2130969705};
    /**
     * 16842804 is the first entry here and also in attrSetUpperA, attrSett0, attrSetm4, attrSetX7
     * and attrSetc8, so whichever of these arrays is in use, position 0 reads that same ID.
     */
    public static final int[] attrSetZ = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] attrSetUpperA = {16842804, 2130968638, 2130968639, 2130968640, 2130968641, 2130968642, 2130968983, 2130968984, 2130968985, 2130968986, 2130968988, 2130968989, 2130968990, 2130968991, 2130969004, 2130969053, 2130969075, 2130969084, 2130969178, 2130969260, 2130969645, 2130969679};
    /**
     * Positions here cannot be worked out from the values by subtraction. 2130968580 is at
     * position 2 and the IDs climb by one up to 2130968592 at position 14, but 2130968593 is
     * absent, so 2130968594 sits at 15, not 16. Count entries to find a position.
     */
    public static final int[] attrSetUpperB = {16842839, 16842926, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968616, 2130968617, 2130968618, 2130968619, 2130968620, 2130968637, 2130968678, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968705, 2130968706, 2130968788, 2130968797, 2130968861, 2130968862, 2130968863, 2130968865, 2130968866, 2130968867, 2130968868, 2130968875, 2130968876, 2130968883, 2130968922, 2130968971, 2130968972, 2130968973, 2130968976, 2130968978, 2130968994, 2130968995, 2130968998, 2130968999, 2130969000, 2130969110, 2130969127, 2130969264, 2130969265, 2130969266, 2130969267, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969415, 2130969416, 2130969417, 2130969442, 2130969444, 2130969458, 2130969460, 2130969461, 2130969462, 2130969497, 2130969498, 2130969499, 2130969500, 2130969568, 2130969569, 2130969611, 2130969656, 2130969658, 2130969659, 2130969660, 2130969662, 2130969663, 2130969664, 2130969665, 2130969673, 2130969674, 2130969723, 2130969724, 2130969725, 2130969726, 2130969771, 2130969786, 2130969787, 2130969788, 2130969789, 2130969790, 2130969791, 2130969792, 2130969793, 2130969794, 2130969795};
    public static final int[] attrSetUpperC = {2130968645, 2130968655, 2130968657, 2130969112, 2130969333, 2130969396, 2130969770};
    /**
     * 2130969733 is at position 6 here and at position 18 in attrSetB5, where fourteen smaller IDs
     * outside this array come before it.
     */
    public static final int[] attrSetUpperK = {16843065, 2130969101, 2130969134, 2130969345, 2130969548, 2130969550, 2130969733, 2130969736, 2130969738};
    public static final int[] attrSetUpperL = {2130968653, 2130969001, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969105, 2130969408, 2130969410, 2130969411};
    public static final int[] attrSetUpperX = {2130969148};
    /**
     * 2130969408, 2130969410 and 2130969411 appear here at positions 12 to 14, in attrSetUpperL at
     * 8 to 10 and in attrSetO2 at 0 to 2. 2130969414 follows at 15 here and at 3 in attrSetO2, and
     * is absent from attrSetUpperL.
     */
    public static final int[] attrSetUpperZ = {16843039, 16843840, 2130968653, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968670, 2130968671, 2130968672, 2130969090, 2130969408, 2130969410, 2130969411, 2130969414, 2130969522, 2130969525};
    public static final int[] attrSetr0 = {2130968621};
    public static final int[] attrSets0 = {16843071, 16843072, 2130968716, 2130968717, 2130968718, 2130968720, 2130968721, 2130968722, 2130968913, 2130968914, 2130968916, 2130968917, 2130968919};
    /**
     * 16843237 at position 6 here is at position 5 in attrSetg3, 0 in attrSetY3 and 11 in
     * attrSetw4, so a constant that reads it from this array cannot be reused to read it from
     * those.
     */
    public static final int[] attrSett0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968791, 2130968792, 2130968795, 2130968796, 2130968798, 2130968799, 2130968800, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968813, 2130968814, 2130968815, 2130968817, 2130968846, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130969014, 2130969103, 2130969115, 2130969119, 2130969473, 2130969522, 2130969525, 2130969552, 2130969675, 2130969684};
    public static final int[] attrSeti1 = {2130968790, 2130968809, 2130968810, 2130968811, 2130969501, 2130969559, 2130969560};
    public static final int[] attrSetq1 = {2130969135, 2130969137, 2130969138};
    public static final int[] attrSetr1 = {2130968842, 2130968845};
    public static final int[] attrSetu1 = {2130968843, 2130969325, 2130969502};
    /**
     * 2130969709 is at position 16 here, at 27 in attrSetA and at 21 in attrSetb8, because each
     * array has a different number of smaller IDs ahead of it.
     */
    public static final int[] attrSety1 = {2130968857, 2130968858, 2130968920, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969036, 2130969086, 2130969336, 2130969492, 2130969494, 2130969594, 2130969709, 2130969711, 2130969712, 2130969722};
    public static final int[] attrSetT1 = {2130969191, 2130969192};
    public static final int[] attrSetW1 = {16843173, 16843551, 16844359, 2130968622, 2130969174};
    public static final int[] attrSetX1 = {16843015, 2130968700, 2130968707, 2130968708};
    /**
     * Starts with the same thirteen IDs as attrSetb2, at positions 0 to 12. attrSetb2 then inserts
     * 16843189 and 16843190, so 16843551 is at position 13 here and at 15 there, and positions
     * taken from one array do not carry over to the other.
     */
    public static final int[] attrSetY1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968626, 2130968627, 2130968659, 2130968660, 2130968661, 2130968784, 2130968902, 2130968903, 2130968982, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969251, 2130969255, 2130969378, 2130969379, 2130969423, 2130969431, 2130969436, 2130969452, 2130969453, 2130969454, 2130969741, 2130969743, 2130969745, 2130969777};
    public static final int[] attrSetZ1 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968659, 2130968660, 2130968661, 2130968784, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968899, 2130968902, 2130968903, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969185, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969251, 2130969252, 2130969255};
    public static final int[] attrSeta2 = {2130968905, 2130969435};
    public static final int[] attrSetb2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968576, 2130968626, 2130968627, 2130968659, 2130968660, 2130968661, 2130968784, 2130968902, 2130968903, 2130968969, 2130968982, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969235, 2130969236, 2130969237, 2130969238, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969251, 2130969255, 2130969378, 2130969379, 2130969423, 2130969431, 2130969436, 2130969454, 2130969743, 2130969745};
    public static final int[] attrSetc2 = {2130969173, 2130969592};
    public static final int[] attrSetd2 = {16842931, 2130969188, 2130969189, 2130969190, 2130969239, 2130969249, 2130969250};
    public static final int[] attrSete2 = {2130968635, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968954, 2130968955, 2130968956, 2130969342};
    public static final int[] attrSetf2 = {2130968633, 2130968634, 2130968658, 2130968860, 2130968987, 2130969089, 2130969567, 2130969691};
    public static final int[] attrSetg2 = {2130968856, 2130969001, 2130969034, 2130969103, 2130969552, 2130969557};
    public static final int[] attrSeth2 = {2130968662, 2130968663};
    /**
     * 16842766 leads this array as well as attrSetv4, attrSetB5 and attrSetL6, but in attrSetw4 it
     * is at position 1 because 16842754 comes before it.
     */
    public static final int[] attrSetk2 = {16842766, 2130968653, 2130968654, 2130968677, 2130969001, 2130969014, 2130969042, 2130969043, 2130969103, 2130969113, 2130969335, 2130969449, 2130969473, 2130969522, 2130969525, 2130969552, 2130969766};
    public static final int[] attrSetA2 = {2130968662};
    public static final int[] attrSetC2 = {2130969163, 2130969261};
    /**
     * Seven consecutive IDs, 2130969076 to 2130969082, so here a position is the ID minus
     * 2130969076; for example, 2130969079 is at 3.
     */
    public static final int[] attrSetF2 = {2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082};
    public static final int[] attrSetG2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969074, 2130969083, 2130969084, 2130969085, 2130969755};
    public static final int[] attrSetH2 = {16843017, 16843264, 2130969087};
    public static final int[] attrSetL2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] attrSetM2 = {16843173, 16844052};
    public static final int[] attrSetN2 = {2130968624, 2130968673, 2130968694, 2130968921, 2130968941, 2130969128, 2130969129, 2130969130, 2130969131, 2130969406, 2130969487, 2130969488, 2130969489, 2130969779};
    public static final int[] attrSetO2 = {2130969408, 2130969410, 2130969411, 2130969414};
    public static final int[] attrSetS2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968946, 2130969088, 2130969378, 2130969380, 2130969741, 2130969743, 2130969745};
    public static final int[] attrSetT2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968946, 2130969088, 2130969378, 2130969380, 2130969743, 2130969745, 2130969781, 2130969782, 2130969783, 2130969784, 2130969785};
    public static final int[] attrSetU2 = {2130968946, 2130968982, 2130969088, 2130969171, 2130969380, 2130969423, 2130969425, 2130969426, 2130969427, 2130969428, 2130969561, 2130969743};
    /**
     * This array and attrSetT2 both have 21 entries and agree at positions 0 to 15, then differ.
     * Here 2130969780 takes position 16 and 2130969781 moves to 17, while attrSetT2 has 2130969781
     * at 16 and ends with 2130969785 instead. A constant for position 16 therefore reads different
     * IDs in the two.
     */
    public static final int[] attrSetV2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968946, 2130969088, 2130969378, 2130969380, 2130969743, 2130969745, 2130969780, 2130969781, 2130969782, 2130969783, 2130969784};
    public static final int[] attrSetW2 = {2130969088, 2130969380, 2130969381, 2130969382, 2130969398, 2130969400, 2130969401, 2130969747, 2130969748, 2130969749, 2130969773, 2130969774, 2130969775};
    /**
     * From position 15 the IDs run from 2130969193 upward by one to 2130969226 at position 48.
     * 2130969227 is skipped and 2130969228 takes 49; the skipped ID is at position 2 in attrSetW4.
     */
    public static final int[] attrSetX2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968659, 2130968660, 2130968661, 2130968784, 2130968902, 2130968903, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969251, 2130969255, 2130969334, 2130969338, 2130969344, 2130969348};
    public static final int[] attrSetY2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968975, 2130968977, 2130969339, 2130969551};
    public static final int[] attrSetZ2 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] attrSeta3 = {2130969132, 2130969136};
    public static final int[] attrSetb3 = {16843436, 16843437};
    public static final int[] attrSetc3 = {2130968646, 2130968647, 2130968648, 2130968649};
    public static final int[] attrSetd3 = {2130969302, 2130969303, 2130969304, 2130969305, 2130969306};
    public static final int[] attrSete3 = {16843296};
    public static final int[] attrSetg3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968653, 2130968654, 2130968929, 2130969001, 2130969114, 2130969116, 2130969117, 2130969118, 2130969120, 2130969121, 2130969473, 2130969522, 2130969525, 2130969595, 2130969596};
    public static final int[] attrSetA3 = {2130968789, 2130969501, 2130969560};
    public static final int[] attrSetE3 = {16843277, 2130968959, 2130968960, 2130968961, 2130968962, 2130969394, 2130969459, 2130969796, 2130969797, 2130969798};
    public static final int[] attrSetN3 = {16843191, 16843192, 16843193, 16843194, 2130969145, 2130969156, 2130969157, 2130969164, 2130969165, 2130969169};
    public static final int[] attrSetY3 = {16843237, 2130968719, 2130968791, 2130968793, 2130968794, 2130968795, 2130969473, 2130969522, 2130969525, 2130969589, 2130969595, 2130969596};
    public static final int[] attrSetZ3 = {2130968707, 2130969767};
    /**
     * Same two IDs as attrSetZ3, held in a separate array object, so assigning an element of one
     * leaves the other unchanged.
     */
    public static final int[] attrSetc4 = {2130968707, 2130969767};
    /**
     * This pair also appears side by side inside longer arrays at other positions, such as 7 and 8
     * in attrSetY3 and 55 and 56 in attrSetL6, so positions 0 and 1 here do not transfer.
     */
    public static final int[] attrSetf4 = {2130969522, 2130969525};
    public static final int[] attrSeti4 = {16843958, 16844159, 2130969260};
    /**
     * attrSeti4 and this array differ only in their first entry, 16843958 there and 16842804 here.
     * 16844159 and 2130969260 are at positions 1 and 2 in both, so constants for those two
     * positions read the same IDs from either array.
     */
    public static final int[] attrSetm4 = {16842804, 16844159, 2130969260};
    public static final int[] attrSetq4 = {2130968844, 2130969172};
    public static final int[] attrSetr4 = {2130969388, 2130969600, 2130969710};
    public static final int[] attrSetv4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] attrSetw4 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968593, 2130968613, 2130968615, 2130968623, 2130968906, 2130969120, 2130969121, 2130969397, 2130969549, 2130969728};
    public static final int[] attrSetx4 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969448, 2130969597};
    public static final int[] attrSety4 = {2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354};
    public static final int[] attrSetz4 = {2130968626, 2130968627, 2130968982, 2130969377, 2130969379, 2130969423, 2130969452, 2130969453, 2130969454, 2130969743};
    public static final int[] attrSetA4 = {2130969399, 2130969402};
    public static final int[] attrSetB4 = {2130968630, 2130968943, 2130969185, 2130969355, 2130969378, 2130969553};
    public static final int[] attrSetC4 = {2130968963, 2130969186};
    public static final int[] attrSetD4 = {2130969642, 2130969643, 2130969644};
    public static final int[] attrSetE4 = {2130968653, 2130969001, 2130969143, 2130969150, 2130969151, 2130969155, 2130969167, 2130969168, 2130969169, 2130969177, 2130969340};
    public static final int[] attrSetQ4 = {2130969095, 2130969341};
    public static final int[] attrSetR4 = {16842964, 16842973, 16843039, 2130969001, 2130969095, 2130969143, 2130969147, 2130969149, 2130969150, 2130969151, 2130969152, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969166, 2130969169, 2130969340, 2130969522, 2130969525};
    public static final int[] attrSetS4 = {2130968841, 2130969640};
    public static final int[] attrSetT4 = {2130968636, 2130968979, 2130968980, 2130968981, 2130969258, 2130969330, 2130969337, 2130969383, 2130969392, 2130969404, 2130969486, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969729, 2130969730, 2130969731};
    public static final int[] attrSetU4 = {16843126, 16843465, 2130969405};
    public static final int[] attrSetV4 = {2130969586};
    public static final int[] attrSetW4 = {16842972, 16843551, 2130969227, 2130969378, 2130969777};
    /**
     * Single ID, readable only at position 0; the same ID is at position 1 in attrSetu1.
     */
    public static final int[] attrSetX4 = {2130969325};
    public static final int[] attrSetZ4 = {2130969346, 2130969769};
    public static final int[] attrSeta5 = {2130969407, 2130969413};
    public static final int[] attrSetb5 = {16842948, 16842987, 16842993, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969187, 2130969472, 2130969566, 2130969577};
    public static final int[] attrSetc5 = {2130969140};
    public static final int[] attrSetd5 = {2130968669};
    public static final int[] attrSetf5 = {16842970, 16843039, 16843296, 16843364, 2130968846, 2130968898, 2130968965, 2130969091, 2130969122, 2130969184, 2130969455, 2130969456, 2130969495, 2130969496, 2130969598, 2130969607, 2130969778};
    /**
     * Ten IDs from 2130968924 to 2130968934 with 2130968929 left out, so 2130968928 is at position
     * 4 and 2130968930 at position 5. The left-out ID appears in attrSetg3 instead.
     */
    public static final int[] attrSetg5 = {2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934};
    public static final int[] attrSetr5 = {2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130969522, 2130969525, 2130969595, 2130969596};
    public static final int[] attrSetB5 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969093, 2130969094, 2130969175, 2130969176, 2130969692, 2130969693, 2130969694, 2130969695, 2130969696, 2130969700, 2130969701, 2130969702, 2130969706, 2130969733, 2130969734, 2130969735, 2130969737};
    public static final int[] attrSetC5 = {2130969563, 2130969564, 2130969565};
    public static final int[] attrSetD5 = {16843039, 2130968614, 2130968628, 2130968650, 2130968653, 2130968654, 2130969001, 2130969331};
    public static final int[] attrSetM5 = {16842930, 16843126, 16843131, 16843362, 2130969443};
    public static final int[] attrSetN5 = {16842960, 2130968904};
    public static final int[] attrSetO5 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Holds only 16843161, which is also the first entry of attrSetJ and the second, at position
     * 1, of attrSetI, where 16842960 comes before it.
     */
    public static final int[] attrSetP5 = {16843161};
    public static final int[] attrSetQ5 = {2130968966};
    public static final int[] attrSetR5 = {16843044, 16843045, 16843074, 2130969554, 2130969570, 2130969609, 2130969610, 2130969612, 2130969697, 2130969698, 2130969699, 2130969732, 2130969739, 2130969740};
    /**
     * Holds only 2130969767, which is at position 1 in both attrSetZ3 and attrSetc4.
     */
    public static final int[] attrSetS5 = {2130969767};
    public static final int[] attrSetT5 = {16842754, 16842994, 16843087};
    /**
     * Twenty-six IDs running from 2130969613 to 2130969639 with 2130969636 omitted. Up to
     * 2130969635 a position equals the ID minus 2130969613, giving 22 for that ID. After the gap,
     * 2130969637 sits at 23, not 24, and the last entry, 2130969639, at 25.
     */
    public static final int[] attrSetU5 = {2130969613, 2130969614, 2130969615, 2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969621, 2130969622, 2130969623, 2130969624, 2130969625, 2130969626, 2130969627, 2130969628, 2130969629, 2130969630, 2130969631, 2130969632, 2130969633, 2130969634, 2130969635, 2130969637, 2130969638, 2130969639};
    /**
     * Its last four IDs, 2130969075, 2130969084, 2130969645 and 2130969679 at positions 12 to 15,
     * also close attrSetUpperA. There they sit at 16, 17, 20 and 21, because 2130969178 and
     * 2130969260 come between them.
     */
    public static final int[] attrSetv6 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969075, 2130969084, 2130969645, 2130969679};
    public static final int[] attrSetJ6 = {2130969677};
    /**
     * With 65 entries, at positions 0 to 64, this array can take any index constant in the class,
     * including indexW7 at 64, which reads its last ID, 2130969606.
     */
    public static final int[] attrSetL6 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969026, 2130969097, 2130969098, 2130969099, 2130969100, 2130969106, 2130969107, 2130969108, 2130969109, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969432, 2130969433, 2130969434, 2130969445, 2130969446, 2130969447, 2130969522, 2130969525, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585, 2130969604, 2130969605, 2130969606};
    public static final int[] attrSetX7 = {16842804, 2130969012, 2130969013};
    public static final int[] attrSetb8 = {16842927, 16843072, 2130968701, 2130968854, 2130968855, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130969280, 2130969281, 2130969332, 2130969340, 2130969386, 2130969387, 2130969443, 2130969599, 2130969601, 2130969602, 2130969709, 2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718, 2130969719, 2130969720};
    public static final int[] attrSetc8 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968653};
    /**
     * Matches attrSetS2 shifted by one position. attrSetS2 begins with 16843551, which this array
     * lacks, so 16843770 is at position 10 there and 9 here. After 16843840 the two differ, and
     * 2130969741 is this array's last entry, at 11.
     */
    public static final int[] attrSetd8 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969741};
    public static final int[] attrSete8 = {16842960, 2130968643, 2130968900, 2130968901, 2130968997, 2130969186, 2130969375, 2130969423, 2130969578, 2130969742, 2130969744};
    public static final int[] attrSetf8 = {2130968904, 2130969468, 2130969469, 2130969470, 2130969471};
    public static final int[] attrSetg8 = {16842752, 16842970, 2130969409, 2130969412, 2130969689};
    public static final int[] attrSeth8 = {16842964, 2130968653, 2130968654};
    /**
     * Holds only 16842948, which also opens attrSetY1, attrSetZ1, attrSetb2, attrSetX2 and
     * attrSetb5 at position 0, but is at position 1 in attrSetY2.
     */
    public static final int[] attrSeti8 = {16842948};
    /**
     * 16842960 is at position 0 here and in attrSetI, attrSetN5 and attrSete8, at position 1 in
     * attrSetY1, attrSetb2 and attrSetv4, and at position 2 in attrSetw4. One ID takes whatever
     * position its array gives it.
     */
    public static final int[] attrSetj8 = {16842960, 16842994, 16842995};
}
