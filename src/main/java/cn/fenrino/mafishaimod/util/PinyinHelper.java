/*
 * Converts Chinese text to pinyin strings and uses them for loose search matching. A static
 * character-to-pinyin map, filled once at class load by a long series of addPinyin calls, is the
 * first source of pinyin. Characters missing from it fall back to a GB2312 code-range scan that
 * yields only a first letter. getPinyinInitials and getFullPinyin both rely on
 * getCharPinyinInitial, and matches tries a plain substring, the initials, the full pinyin and two
 * ordered-subsequence scans, returning true on the first hit.
 */
package cn.fenrino.mafishaimod.util;

import java.util.HashMap;
import java.util.Map;

public class PinyinHelper {
    /**
     * Parallel to PINYIN_INDEX: entry i is the letter returned for a GB2312 code in range i. Both
     * arrays hold 23 entries and must stay the same length and order.
     */
    private static final char[] PINYIN_TABLE = {
        'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
        'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'
    };
    
    /**
     * Ascending lower bounds compared against a two-byte GB2312 code built high byte first. Range
     * i runs from entry i up to one below entry i+1; the last range runs up to 0xD7F9.
     */
    private static final int[] PINYIN_INDEX = {
        45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062,
        49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698,
        52980, 53689, 54481
    };
    
    /**
     * Values are either a whole syllable or a single initial letter. For example, 八 keeps only "b"
     * from the broad b list, because no later call names it.
     */
    private static final Map<Character, String> PINYIN_MAP = new HashMap<>();
    
    static {
        initPinyinMap();
    }
    
    /**
     * Order matters: put overwrites, so the last call for a character wins. 击 first gets "gong"
     * from "攻击" and is reset to "ji" further down; 重 ends as "chong" (多重射击, 重定向) because that
     * call comes last.
     */
    private static void initPinyinMap() {
        addPinyin("阿啊爱安暗按案", "a");
        addPinyin("艾矮碍", "ai");
        addPinyin("昂", "ang");
        addPinyin("奥傲熬", "ao");
        addPinyin("八把爸白百拜败办半帮包宝保报抱暴悲北背被本奔崩比彼笔币必避边便变标表别宾兵冰并波玻剥播伯驳补捕不布步部", "b");
        addPinyin("爆", "bao");
        addPinyin("冰", "bing");
        addPinyin("霜", "shuang");
        addPinyin("猜才材财裁采彩踩菜参惨残蚕惭藏操草册侧测策层叉插查察差拆柴缠产颤昌长肠尝偿常厂场畅倡抄超朝潮吵车扯彻撤尘臣沉陈晨衬称成呈承诚城乘惩程橙澄吃池驰迟持尺齿斥赤充冲崇抽仇绸愁稠丑臭初出除厨础储楚处触川穿传船喘串窗床创吹垂锤春纯唇醇词瓷辞慈磁雌此次刺从匆聪葱丛凑粗促醋簇窜催脆翠村存寸措错搭达答打大呆代带待怠贷袋逮戴丹单担胆旦但诞弹淡蛋氮当挡党荡刀导岛倒蹈到盗道稻得德的灯登等邓凳低堤滴敌笛底地弟帝递第典点电店垫殿碉雕吊钓调掉爹跌叠蝶丁叮盯钉顶订定丢东冬懂动冻洞都斗抖陡豆逗督毒读独堵赌杜肚度渡端短段断缎堆队对吨敦蹲盾顿多夺朵躲惰", ""); // 拼音为空，addPinyin 不会加入映射
        addPinyin("冲锋充", "chong");
        addPinyin("穿", "chuan");
        addPinyin("刺", "ci");
        addPinyin("打大", "da");
        addPinyin("带代", "dai");
        addPinyin("弹", "dan");
        addPinyin("刀", "dao");
        addPinyin("的得", "de");
        addPinyin("等", "deng");
        addPinyin("敌", "di");
        addPinyin("定", "ding");
        addPinyin("冬", "dong");
        addPinyin("毒", "du");
        addPinyin("盾", "dun");
        addPinyin("多", "duo");
        addPinyin("俄鹅额恶饿", "e");
        addPinyin("恩", "en");
        addPinyin("儿而耳二", "er");
        addPinyin("发乏伐罚法发反返犯泛饭范贩方防妨房仿访纺放飞非肥匪费废分纷芬坟粉份奋愤粪丰风封疯锋蜂峰逢缝凤奉佛否夫肤伏扶服俘浮符幅福辐蝠抚府辅腐父付负附妇复赴副覆",
            "f");
        addPinyin("锋", "feng");
        addPinyin("附", "fu");
        addPinyin("该改盖概干甘杆肝赶敢感刚钢岗缸港高搞稿告戈哥鸽割歌阁革格葛隔个各给根跟更耕工弓公功攻供宫恭躬巩共贡勾沟钩狗构购够估孤姑辜古谷股骨鼓固故顾瓜刮寡挂怪关观官冠馆管贯惯灌罐光广归龟规轨鬼贵桂滚棍郭锅国果裹过",
            "g");
        // Every character of a multi-character string gets the same pinyin, so 击 here, 验 in 经验, 量
        // in 力量 and 咒 in 诅咒 are wrong until later single-character calls overwrite them.
        addPinyin("攻击", "gong");
        addPinyin("弓", "gong");
        addPinyin("哈还孩海害含函寒韩罕喊汉汗旱航毫豪好号浩耗喝呵合何和河核荷盒贺褐赫黑很恨恒横衡轰哄红宏洪虹鸿侯喉猴吼后厚候乎呼忽狐胡壶湖糊虎互户护花华划画化话怀坏欢还环换唤患荒慌皇黄煌晃灰恢挥辉徽回毁悔汇会绘惠慧昏婚混魂活火伙或货获祸惑霍",
            "h");
        addPinyin("火", "huo");
        addPinyin("焰", "yan");
        addPinyin("护", "hu");
        addPinyin("击机饥鸡积基绩激及吉级极即急疾集籍几己挤脊计记纪忌技际剂季济继寂寄加夹佳家嘉甲价驾架假嫁稼尖坚间肩艰兼监减剪检简见件建剑健舰渐践鉴键箭江姜将浆僵疆讲奖桨匠降交郊娇浇骄胶焦蕉角狡绞饺脚搅叫轿较教阶皆接揭街节劫杰洁结捷截竭姐解介戒届界借巾今斤金津筋仅紧锦尽劲近进晋浸禁京经茎惊晶睛精鲸井颈景警净径竞竟敬境静镜纠究九久酒旧救就舅居局菊橘举矩句巨拒具俱剧据距惧聚卷倦绢决绝觉掘爵军君均菌俊峻",
            "j");
        addPinyin("剑", "jian");
        addPinyin("箭", "jian");
        addPinyin("精", "jing");
        addPinyin("经验", "jing");
        addPinyin("开凯刊堪看康慨抗炕考烤靠科棵颗壳咳可渴克刻客课肯坑空孔恐控口扣枯哭苦库酷裤夸跨块快宽款狂况矿旷框愧昆捆困扩括阔",
            "k");
        addPinyin("快", "kuai");
        addPinyin("矿", "kuang");
        addPinyin("拉啦喇蜡腊辣来赖兰拦栏蓝篮览懒烂滥郎狼廊朗浪捞劳牢老乐勒雷蕾泪类累冷愣离梨犁璃黎礼李里理鲤力历厉立丽利励例隶粒俩连帘怜莲联廉脸练炼恋链良凉梁粮两亮量辆谅疗聊僚了料列劣烈猎裂邻林临淋灵玲凌铃陵零龄领令另溜流留刘硫瘤柳六龙聋隆笼垄拢楼漏露卢芦炉虏鲁陆录鹿碌路驴旅律虑绿氯滤卵乱掠略伦轮论罗萝螺裸洛络落",
            "l");
        addPinyin("雷", "lei");
        addPinyin("力量", "li");
        addPinyin("灵", "ling");
        addPinyin("龙", "long");
        addPinyin("妈麻马骂吗埋买迈麦卖脉蛮满漫忙芒盲茫猫毛矛茅茂冒帽贸么没眉梅媒煤霉每美妹门闷们萌蒙猛孟梦弥迷谜米秘密蜜眠绵棉免勉面苗描秒妙庙灭民敏名明鸣命模摸膜摩磨蘑魔抹末沫莫漠墨默谋某母亩木目牧墓幕慕募暮",
            "m");
        addPinyin("魔", "mo");
        addPinyin("命", "ming");
        addPinyin("拿哪那纳乃奶耐男南难囊恼脑闹呢嫩能尼泥你拟逆年念娘酿鸟尿捏您宁凝牛扭纽农浓弄奴努怒女暖挪诺",
            "n");
        addPinyin("耐", "nai");
        addPinyin("怒", "nu");
        addPinyin("哦欧偶", "o");
        addPinyin("拍排牌派攀盘判叛盼庞旁胖抛炮跑泡培赔陪佩配喷盆朋棚蓬膨捧碰批披皮疲脾匹屁譬偏篇片骗漂飘票拼贫品聘平凭瓶评苹坡泼颇婆迫破剖扑铺葡蒲朴谱普浦曝瀑",
            "p");
        addPinyin("破", "po");
        addPinyin("抛", "pao");
        addPinyin("七妻柒齐其奇骑棋旗企岂启起气弃契器掐恰千迁牵签前钱潜浅谴欠枪腔强墙抢悄桥乔侨巧切茄且怯窃亲侵琴禽勤青轻氢倾清情晴顷请庆穷丘秋求球区曲驱屈躯趋渠取娶去趣圈权全泉拳犬劝缺却确鹊裙群",
            "q");
        addPinyin("强", "qiang");
        addPinyin("轻", "qing");
        addPinyin("然燃染嚷让饶扰绕惹热人仁忍刃认任扔仍日绒荣容溶熔融柔肉如儒乳辱入软锐瑞润若弱",
            "r");
        addPinyin("燃", "ran");
        addPinyin("忍", "ren");
        addPinyin("撒洒萨塞赛三伞散桑丧扫嫂色森杀沙纱傻啥晒山杉删闪衫善伤商裳上尚烧稍少绍哨舌蛇舍设社射涉摄申伸身深神审婶肾甚渗声生牲升绳省圣盛胜剩尸失师诗施狮湿十什石时识实拾蚀食史使始驶士氏世市示式事侍势视试饰室是适逝释收手守首寿受兽售授瘦书叔殊舒疏蔬输熟暑署鼠属薯术束述树竖数刷耍摔衰甩帅双霜爽谁水税睡顺说丝司私思斯撕死四似寺肆松耸宋送颂搜艘苏俗诉素速宿塑酸蒜算虽随碎岁穗遂隧孙损笋缩所索锁",
            "s");
        addPinyin("霜", "shuang");
        addPinyin("水", "shui");
        addPinyin("死", "si");
        addPinyin("速", "su");
        addPinyin("伤", "shang");
        addPinyin("害", "hai");
        addPinyin("他她它塌踏台抬太态泰贪摊滩坛谈潭坦叹炭探碳汤唐堂塘膛糖躺趟涛掏逃桃陶淘讨套特疼腾藤梯踢提题蹄体替天添田甜填挑条跳贴铁厅听廷亭停挺庭艇通同铜童桶统筒痛偷头投透突图徒途涂土吐兔团推腿退吞托拖脱驼妥",
            "t");
        addPinyin("投掷", "tou");
        addPinyin("铁", "tie");
        addPinyin("天", "tian");
        addPinyin("挖哇蛙瓦袜歪外弯湾丸完玩顽挽晚碗万汪亡王网往忘旺望危威微为围违唯惟维伟伪尾委萎卫未位味畏胃喂慰魏温文纹闻蚊吻稳问翁窝我沃卧握乌污呜屋无吴五午伍武舞勿务误物雾夕西吸希析息牺悉惜稀溪锡熙嘻膝习席袭洗喜戏系细隙虾瞎峡狭霞下吓夏厦仙先纤掀鲜闲弦贤咸衔嫌显险县现线限宪陷献乡相香箱详享响想向象项巷橡像削消宵销小晓孝效校笑些歇协邪斜胁谐写泄卸屑泻械谢心辛新信兴星腥猩刑行形型醒杏姓幸性凶兄胸雄熊休修羞秀绣锈嗅须虚需徐许序绪叙蓄宣悬旋选穴学雪血勋熏寻巡询循训讯逊迅压呀鸦鸭牙芽崖哑雅亚咽烟淹延严言岩沿炎研盐颜阎眼演厌宴验焰雁燕央扬羊阳洋仰养氧痒样腰邀摇遥咬药要耀爷也冶野业叶页夜液一衣医依仪夷遗移疑乙已以艺亿忆义议亦异抑役译易疫益谊意溢毅翼因阴音吟银引饮隐印应英樱鹰迎盈营蝇赢影映硬哟拥永泳勇涌用优忧幽悠尤由油游友有又右幼诱于予余鱼娱雨与宇羽语玉育郁狱浴预域欲遇愈誉寓裕御援园员原圆袁源远怨院愿约月岳阅越跃云匀允运晕韵孕",
            "");
        addPinyin("无", "wu");
        addPinyin("武", "wu");
        addPinyin("物", "wu");
        addPinyin("无限", "wu");
        addPinyin("息希西吸稀", "xi");
        addPinyin("下", "xia");
        addPinyin("先仙", "xian");
        addPinyin("效", "xiao");
        addPinyin("心", "xin");
        addPinyin("行", "xing");
        addPinyin("修", "xiu");
        addPinyin("虚", "xu");
        addPinyin("压", "ya");
        addPinyin("言炎", "yan");
        addPinyin("阳", "yang");
        addPinyin("药", "yao");
        addPinyin("夜", "ye");
        addPinyin("一衣", "yi");
        addPinyin("引", "yin");
        addPinyin("影", "ying");
        addPinyin("永", "yong");
        addPinyin("游", "you");
        addPinyin("鱼", "yu");
        addPinyin("雨", "yu");
        addPinyin("远", "yuan");
        addPinyin("月", "yue");
        addPinyin("云", "yun");
        addPinyin("杂砸灾载栽再在咱攒暂赞脏葬遭糟早枣澡灶造噪则择泽责贼怎曾增赠扎眨炸摘斋宅窄债沾瞻展占战站张章彰涨掌丈仗帐胀账障招找召兆赵照罩遮折哲者这浙针侦珍真诊枕阵振镇震争征挣睁筝蒸整正证政郑症之支汁芝枝知织肢脂蜘执直值职植殖止只旨址纸指至志制治质致智滞置中忠终钟肿种众重州舟周洲粥轴宙皱骤朱株珠猪竹逐主煮嘱住助注驻贮柱祝著筑抓爪专砖转装壮状撞追准捉桌着灼酌浊茁资姿滋子仔籽紫字自宗综棕踪总纵走奏租足族阻组祖钻嘴最罪醉尊遵昨左作坐座做",
            "z");
        addPinyin("战", "zhan");
        addPinyin("召", "zhao");
        addPinyin("真", "zhen");
        addPinyin("重", "zhong");
        addPinyin("忠诚", "zhong");
        addPinyin("诅咒", "zu");
        addPinyin("者", "zhe");
        
        // 添加游戏专用词汇拼音映射
        addPinyin("冰", "bing");
        addPinyin("霜", "shuang");
        addPinyin("行", "xing");
        addPinyin("者", "zhe");
        addPinyin("锋", "feng");
        addPinyin("利", "li");
        addPinyin("保", "bao");
        addPinyin("护", "hu");
        addPinyin("耐", "nai");
        addPinyin("久", "jiu");
        addPinyin("效", "xiao");
        addPinyin("率", "lv");
        addPinyin("海", "hai");
        addPinyin("之", "zhi");
        addPinyin("眷", "juan");
        addPinyin("顾", "gu");
        addPinyin("深", "shen");
        addPinyin("渊", "yuan");
        addPinyin("漫", "man");
        addPinyin("步", "bu");
        addPinyin("灵", "ling");
        addPinyin("魂", "hun");
        addPinyin("疾", "ji");
        addPinyin("跑", "pao");
        addPinyin("掠", "lue");
        addPinyin("夺", "duo");
        addPinyin("抢", "qiang");
        addPinyin("荆", "jing");
        addPinyin("棘", "ji");
        addPinyin("经", "jing");
        addPinyin("验", "yan");
        addPinyin("修", "xiu");
        addPinyin("补", "bu");
        addPinyin("消", "xiao");
        addPinyin("失", "shi");
        addPinyin("无", "wu");
        addPinyin("限", "xian");
        addPinyin("击", "ji");
        addPinyin("退", "tui");
        addPinyin("亡", "wang");
        addPinyin("灵", "ling");
        addPinyin("杀", "sha");
        addPinyin("手", "shou");
        addPinyin("截", "jie");
        addPinyin("肢", "zhi");
        addPinyin("节", "jie");
        addPinyin("肢", "zhi");
        addPinyin("解", "jie");
        addPinyin("附", "fu");
        addPinyin("魔", "mo");
        addPinyin("诅", "zu");
        addPinyin("咒", "zhou");
        addPinyin("绑", "bang");
        addPinyin("定", "ding");
        addPinyin("忠", "zhong");
        addPinyin("诚", "cheng");
        addPinyin("引", "yin");
        addPinyin("雷", "lei");
        addPinyin("针", "zhen");
        addPinyin("穿", "chuan");
        addPinyin("透", "tou");
        addPinyin("多", "duo");
        addPinyin("重", "chong");
        addPinyin("射", "she");
        addPinyin("火", "huo");
        addPinyin("矢", "shi");
        addPinyin("力", "li");
        addPinyin("量", "liang");
        addPinyin("冲", "chong");
        addPinyin("投", "tou");
        addPinyin("掷", "zhi");
        addPinyin("向", "xiang");
    }
    
    private static void addPinyin(String chars, String pinyin) {
        // The pinyin must be non-null, since isEmpty is called on it before anything else.
        if (pinyin.isEmpty()) return;
        for (char c : chars.toCharArray()) {
            PINYIN_MAP.put(c, pinyin);
        }
    }
    
    /**
     * Produces exactly one character per input char. For example, "冰霜Sword" gives b, s, then the
     * ASCII letters lowercased, which is "bssword". Unmapped non-ASCII characters outside the
     * GB2312 ranges come through as themselves.
     */
    public static String getPinyinInitials(String text) {
        if (text == null || text.isEmpty()) return "";
        
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(getCharPinyinInitial(c));
        }
        // Lowercases characters that getCharPinyinInitial returned unchanged. Mapped and ASCII
        // results are already lowercase.
        return sb.toString().toLowerCase();
    }
    
    /**
     * Syllables are concatenated with no separator. For example, "冰霜" gives "bing" + "shuang" =
     * "bingshuang". A character whose map value is a single letter, such as 八, contributes only
     * that letter.
     */
    public static String getFullPinyin(String text) {
        if (text == null || text.isEmpty()) return "";
        
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String pinyin = PINYIN_MAP.get(c);
            if (pinyin != null) {
                sb.append(pinyin);
            } else if (c < 128) {
                sb.append(Character.toLowerCase(c));
            } else {
                // The map has already missed here, so this yields either a GB2312 range letter or
                // the character itself.
                sb.append(getCharPinyinInitial(c));
            }
        }
        return sb.toString().toLowerCase();
    }
    
    /**
     * Checks are ordered: ASCII is lowercased without a lookup, then the map's first letter is
     * used, then the GB2312 range scan, and finally the character is returned unchanged.
     */
    private static char getCharPinyinInitial(char c) {
        if (c < 128) {
            return Character.toLowerCase(c);
        }
        
        String pinyin = PINYIN_MAP.get(c);
        if (pinyin != null && !pinyin.isEmpty()) {
            return pinyin.charAt(0);
        }
        
        try {
            // Only a two-byte encoding is scanned, and any other length falls through to returning
            // c. If the GB2312 charset name were unsupported, the thrown exception is swallowed
            // below with the same result.
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                // Masking with 0xFF stops sign extension of the negative bytes that non-ASCII
                // encodings produce. Without it the high byte would corrupt the combined code.
                int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
                // Scanning from the top, the first bound not above code gives its range. A code
                // below the first bound, or past the pinyin-ordered first level (0xD7F9), matches
                // nothing.
                for (int i = PINYIN_INDEX.length - 1; i >= 0; i--) {
                    // Worked example: a code equal to 45217 stops at i = 0 and gives 'a'. A code
                    // of 45300 first satisfies the check at i = 1 (45253) and gives 'b'. Any code
                    // from 54481 through 0xD7F9 gives 'z'.
                    if (code >= PINYIN_INDEX[i] && code <= 0xD7F9) {
                        return PINYIN_TABLE[i];
                    }
                }
            }
        } catch (Exception ignored) {}
        
        return c;
    }
    
    /**
     * An empty or null query matches any text, including null text. A non-empty query never
     * matches null or empty text. Each later check runs only when all earlier ones have failed.
     */
    public static boolean matches(String text, String query) {
        if (query == null || query.isEmpty()) return true;
        if (text == null || text.isEmpty()) return false;
        
        // Lowercasing both sides makes the direct substring check and the raw subsequence scan
        // below case-insensitive for Latin text.
        String textLower = text.toLowerCase();
        String queryLower = query.toLowerCase();
        
        if (textLower.contains(queryLower)) {
            return true;
        }
        
        // Lets an initials query such as "bs" find "冰霜", and also an initials run inside a longer
        // name.
        String initials = getPinyinInitials(text);
        
        if (initials.contains(queryLower)) {
            return true;
        }
        
        // Lets a syllable query such as "shuang" match "冰霜" through its full pinyin "bingshuang".
        String fullPinyin = getFullPinyin(text);
        
        if (fullPinyin.contains(queryLower)) {
            return true;
        }
        
        if (fullPinyin.startsWith(queryLower)) {
            return true;
        }
        
        // Greedy ordered-subsequence scan over the initials: each query character must appear
        // after the previous match, but gaps are allowed. For "火焰箭" the initials are "hyj", so the
        // query "hj" matches h, skips y, matches j, and succeeds.
        int queryIndex = 0;
        for (int i = 0; i < initials.length() && queryIndex < queryLower.length(); i++) {
            if (initials.charAt(i) == queryLower.charAt(queryIndex)) {
                queryIndex++;
            }
        }
        
        if (queryIndex == queryLower.length()) {
            return true;
        }
        
        // The same scan over the raw lowercased text catches Chinese queries that skip characters.
        // For example, "火箭" matches "火焰箭" because 焰 is skipped, while the initials scan cannot
        // match Chinese query characters.
        queryIndex = 0;
        for (int i = 0; i < textLower.length() && queryIndex < queryLower.length(); i++) {
            if (textLower.charAt(i) == queryLower.charAt(queryIndex)) {
                queryIndex++;
            }
        }
        
        return queryIndex == queryLower.length();
    }
}
