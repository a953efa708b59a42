/*
 * Splits a string into runs of one character kind (arabic digits, Chinese numerals, the markers
 * 上/中/下, or anything else) and gives each run a numeric value. Each nextToken call resumes at
 * position and returns one run, or null once the text is used up or is null.
 */
package app.cache;

class ChineseNumberParser {
    public static final char[] digitChars = new char[]{'一', '二', '三', '四', '五', '六', '七', '八', '九', '零', '〇', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖', '十', '百', '千', '拾', '佰', '千'};
    public static final char[] topBottomChars = new char[]{'上', '中', '下'};
    private int position = 0;
    private String text = null;

    public ChineseNumberParser(String input) {
        this.text = input;
    }

    public ParsedToken nextToken() {
        if (this.text != null && this.position < this.text.length()) {
            ParsedToken token = null;
            StringBuffer numbers = new StringBuffer();
            int charType = -1;

            // collect a run of characters of the same kind: 1 = arabic digits, 2 = chinese numerals, 3 = 上/中/下, 0 = other
            while (this.position++ < this.text.length()) {
                // position is incremented in the loop test, so the current character sits at
                // position - 1.
                char ch = this.text.charAt(this.position - 1);
                int type = 0;
                if (ch >= 48 && ch <= 57) {
                    type = 1;
                } else {
                    for (char digit : digitChars) {
                        if (ch == digit) {
                            type = 2;
                            break;
                        }
                    }

                    if (type == 0) {
                        for (char part : topBottomChars) {
                            if (ch == part) {
                                type = 3;
                                break;
                            }
                        }
                    }
                }

                // The first character fixes the kind of the whole run.
                if (charType == -1) {
                    charType = type;
                }

                if (type != charType) {
                    // Stepping back leaves the differing character for the next call, e.g. "12话"
                    // yields "12" first and then "话".
                    --this.position;
                    break;
                }

                numbers.append(ch);
            }

            if (numbers.length() > 0) {
                token = new ParsedToken();
                token.text = numbers.toString();
                token.tokenType = charType;
                // Runs longer than eight characters are demoted to type 0. Type 0 runs keep
                // numericValue at Integer.MIN_VALUE, and digit runs reach parseInt with at most
                // eight digits, well inside int range.
                if (token.text.length() > 8) {
                    token.tokenType = 0;
                } else {
                    switch (token.tokenType) {
                        case 1:
                            token.numericValue = Integer.parseInt(token.text);
                            break;
                        case 2:
                            token.numericValue = VolumeUtil.parseChineseNumber(token.text);
                            break;
                        // Only the first marker counts: "下" gives 2, and a run such as "上下" gives
                        // 0.
                        case 3: {
                            char first = token.text.charAt(0);
                            if (first == '上') {
                                token.numericValue = 0;
                            } else if (first == '中') {
                                token.numericValue = 1;
                            } else {
                                token.numericValue = 2;
                            }
                            break;
                        }
                    }
                }
            }

            return token;
        } else {
            return null;
        }
    }
}
