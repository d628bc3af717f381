package com.alnetix.app;

public final class R {
  private R() {
  }

  public static final class anim {
    public static int fade_in = 2130771996;
    public static int fade_out = 2130771997;
    public static int scale_up = 2130772014;
    public static int slide_in_right = 2130772015;
    public static int slide_out_left = 2130772016;

    private anim() {
    }
  }

  public static final class color {
    public static int accent = 2131034137;
    public static int accent_light = 2131034138;
    public static int background = 2131034143;
    public static int background_dark = 2131034144;
    public static int blue = 2131034149;
    public static int brown = 2131034156;
    public static int button_end = 2131034157;
    public static int button_start = 2131034160;
    public static int chart_fill = 2131034167;
    public static int chart_line = 2131034168;
    public static int cyan = 2131034169;
    public static int game_card_aim = 2131034216;
    public static int game_card_chimp = 2131034217;
    public static int game_card_color = 2131034218;
    public static int game_card_moving = 2131034219;
    public static int game_card_numbers = 2131034220;
    public static int game_card_reaction = 2131034221;
    public static int game_card_sequence = 2131034222;
    public static int game_card_tap = 2131034223;
    public static int green = 2131034224;
    public static int ic_launcher_background = 2131034227;
    public static int indigo = 2131034228;
    public static int on_background = 2131034882;
    public static int on_primary = 2131034883;
    public static int on_secondary = 2131034884;
    public static int on_surface = 2131034885;
    public static int orange = 2131034886;
    public static int pink = 2131034887;
    public static int primary = 2131034888;
    public static int primary_dark = 2131034889;
    public static int primary_light = 2131034892;
    public static int primary_variant = 2131034899;
    public static int purple = 2131034900;
    public static int reaction_early = 2131034901;
    public static int reaction_go = 2131034902;
    public static int reaction_wait = 2131034903;
    public static int red = 2131034904;
    public static int secondary = 2131034907;
    public static int secondary_variant = 2131034912;
    public static int surface = 2131034913;
    public static int target_border = 2131034920;
    public static int target_color = 2131034921;
    public static int teal = 2131034922;
    public static int text_hint = 2131034923;
    public static int text_on_dark = 2131034924;
    public static int text_primary = 2131034925;
    public static int text_secondary = 2131034926;
    public static int yellow = 2131034929;

    private color() {
    }
  }

  public static final class drawable {
    public static int card_gradient = 2131165313;
    public static int circle_background = 2131165314;
    public static int gradient_background = 2131165320;
    public static int ic_aim = 2131165321;
    public static int ic_back = 2131165323;
    public static int ic_chimp = 2131165330;
    public static int ic_color = 2131165333;
    public static int ic_fruit = 2131165334;
    public static int ic_launcher_foreground = 2131165336;
    public static int ic_numbers = 2131165344;
    public static int ic_reaction = 2131165345;
    public static int ic_sequence = 2131165347;
    public static int ic_tap = 2131165348;
    public static int ic_target = 2131165349;

    private drawable() {
    }
  }

  public static final class id {
    public static int attemptText = 2131230803;
    public static int averageText = 2131230808;
    public static int bestTapTimeText = 2131230814;
    public static int btn0 = 2131230821;
    public static int btn1 = 2131230822;
    public static int btn2 = 2131230823;
    public static int btn3 = 2131230824;
    public static int btn4 = 2131230825;
    public static int btn5 = 2131230826;
    public static int btn6 = 2131230827;
    public static int btn7 = 2131230828;
    public static int btn8 = 2131230829;
    public static int btnAim = 2131230830;
    public static int btnAimTrainer = 2131230831;
    public static int btnChimp = 2131230832;
    public static int btnChimpTest = 2131230833;
    public static int btnColor = 2131230834;
    public static int btnColor1 = 2131230835;
    public static int btnColor2 = 2131230836;
    public static int btnColor3 = 2131230837;
    public static int btnColor4 = 2131230838;
    public static int btnColor5 = 2131230839;
    public static int btnColor6 = 2131230840;
    public static int btnColor7 = 2131230841;
    public static int btnColor8 = 2131230842;
    public static int btnColor9 = 2131230843;
    public static int btnColorMatch = 2131230844;
    public static int btnFruit = 2131230845;
    public static int btnFruitSlice = 2131230846;
    public static int btnMenu = 2131230847;
    public static int btnMoving = 2131230848;
    public static int btnMovingTarget = 2131230849;
    public static int btnPlayAgain = 2131230850;
    public static int btnReaction = 2131230851;
    public static int btnReactionTime = 2131230852;
    public static int btnSequence = 2131230853;
    public static int btnStart = 2131230854;
    public static int btnStatistics = 2131230855;
    public static int btnTap = 2131230856;
    public static int btnTapGame = 2131230857;
    public static int colorGrid = 2131230881;
    public static int countdownText = 2131230892;
    public static int evolutionChart = 2131230941;
    public static int feedbackText = 2131230946;
    public static int gameArea = 2131230963;
    public static int gameToggleGroup = 2131230964;
    public static int gameToggleGroup2 = 2131230965;
    public static int gameToggleGroup3 = 2131230966;
    public static int header = 2131230975;
    public static int headerOverlay = 2131230976;
    public static int hintText = 2131230980;
    public static int historyRecyclerView = 2131230981;
    public static int instructionText = 2131230996;
    public static int lastTapTimeText = 2131231005;
    public static int mainLayout = 2131231016;
    public static int mainResultLabel = 2131231017;
    public static int mainResultValue = 2131231018;
    public static int moleGrid = 2131231047;
    public static int reactionContainer = 2131231137;
    public static int remainingText = 2131231139;
    public static int resultCard = 2131231141;
    public static int resultText = 2131231142;
    public static int resultTitle = 2131231143;
    public static int secondaryResultLabel = 2131231171;
    public static int secondaryResultValue = 2131231172;
    public static int sequenceGrid = 2131231176;
    public static int startButton = 2131231205;
    public static int startContent = 2131231206;
    public static int startOverlay = 2131231208;
    public static int subtitleText = 2131231217;
    public static int targetButton = 2131231233;
    public static int targetColorCard = 2131231234;
    public static int targetColorView = 2131231235;
    public static int targetNumberText = 2131231236;
    public static int timesLayout = 2131231254;
    public static int titleText = 2131231257;
    public static int toolbar = 2131231260;
    public static int txtAccuracy = 2131231272;
    public static int txtAttempt = 2131231273;
    public static int txtAverageScore = 2131231274;
    public static int txtBestScore = 2131231275;
    public static int txtBestTime = 2131231276;
    public static int txtColorName = 2131231277;
    public static int txtCombo = 2131231278;
    public static int txtDate = 2131231279;
    public static int txtGamesPlayed = 2131231280;
    public static int txtInstruction = 2131231281;
    public static int txtLastTime = 2131231282;
    public static int txtLevel = 2131231283;
    public static int txtLives = 2131231284;
    public static int txtNoHistory = 2131231285;
    public static int txtProgress = 2131231286;
    public static int txtRank = 2131231287;
    public static int txtRound = 2131231288;
    public static int txtScore = 2131231289;
    public static int txtStartMessage = 2131231290;
    public static int txtStatus = 2131231291;
    public static int txtTime = 2131231292;
    public static int txtTitle = 2131231293;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_aim = 2131427356;
    public static int activity_chimp = 2131427357;
    public static int activity_color_match = 2131427358;
    public static int activity_fruit_slice = 2131427359;
    public static int activity_main = 2131427360;
    public static int activity_moving_target = 2131427361;
    public static int activity_reaction = 2131427362;
    public static int activity_result = 2131427363;
    public static int activity_sequence = 2131427364;
    public static int activity_statistics = 2131427365;
    public static int activity_tap = 2131427366;
    public static int chart_marker = 2131427367;
    public static int item_history = 2131427386;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;
    public static int ic_launcher_round = 2131558401;

    private mipmap() {
    }
  }

  public static final class string {
    public static int aim_instruction = 2131689499;
    public static int aim_remaining = 2131689500;
    public static int aim_start = 2131689501;
    public static int aim_title = 2131689502;
    public static int app_name = 2131689504;
    public static int average = 2131689506;
    public static int btn_aim_trainer = 2131689513;
    public static int btn_chimp_test = 2131689514;
    public static int btn_color_match = 2131689515;
    public static int btn_fruit_slice = 2131689516;
    public static int btn_menu = 2131689517;
    public static int btn_moving_target = 2131689518;
    public static int btn_number_memory = 2131689519;
    public static int btn_play_again = 2131689520;
    public static int btn_reaction_time = 2131689521;
    public static int btn_sequence = 2131689522;
    public static int btn_statistics = 2131689523;
    public static int btn_tap_game = 2131689524;
    public static int chimp_go = 2131689535;
    public static int chimp_instruction = 2131689536;
    public static int chimp_level = 2131689537;
    public static int chimp_memorize = 2131689538;
    public static int chimp_start = 2131689539;
    public static int chimp_title = 2131689540;
    public static int chimp_wrong = 2131689541;
    public static int color_instruction = 2131689543;
    public static int color_ready = 2131689544;
    public static int color_round = 2131689545;
    public static int color_start = 2131689546;
    public static int color_title = 2131689547;
    public static int color_wrong = 2131689548;
    public static int excellent = 2131689551;
    public static int fruit_instruction = 2131689555;
    public static int fruit_start = 2131689556;
    public static int fruit_title = 2131689557;
    public static int fruit_warning = 2131689558;
    public static int game_aim = 2131689559;
    public static int game_chimp = 2131689560;
    public static int game_color = 2131689561;
    public static int game_fruit = 2131689562;
    public static int game_moving = 2131689563;
    public static int game_numbers = 2131689564;
    public static int game_reaction = 2131689565;
    public static int game_sequence = 2131689566;
    public static int game_tap = 2131689567;
    public static int good = 2131689568;
    public static int menu_subtitle = 2131689610;
    public static int menu_title = 2131689611;
    public static int moving_instruction = 2131689612;
    public static int moving_ready = 2131689613;
    public static int moving_remaining = 2131689614;
    public static int moving_start = 2131689615;
    public static int moving_title = 2131689616;
    public static int no_history = 2131689679;
    public static int number_correct = 2131689680;
    public static int number_enter = 2131689681;
    public static int number_instruction = 2131689682;
    public static int number_level = 2131689683;
    public static int number_start = 2131689684;
    public static int number_submit = 2131689685;
    public static int number_title = 2131689686;
    public static int number_wrong = 2131689687;
    public static int reaction_tap_now = 2131689693;
    public static int reaction_tap_to_start = 2131689694;
    public static int reaction_too_early = 2131689695;
    public static int reaction_try_again = 2131689696;
    public static int reaction_wait = 2131689697;
    public static int result_average_time = 2131689698;
    public static int result_digits = 2131689699;
    public static int result_level_reached = 2131689700;
    public static int result_ms = 2131689701;
    public static int result_points = 2131689702;
    public static int result_reaction_time = 2131689703;
    public static int result_score = 2131689704;
    public static int result_seconds = 2131689705;
    public static int result_title = 2131689706;
    public static int result_total_time = 2131689707;
    public static int section_memory = 2131689712;
    public static int section_precision = 2131689713;
    public static int section_reflex = 2131689714;
    public static int select_game = 2131689715;
    public static int sequence_instruction = 2131689716;
    public static int sequence_level = 2131689717;
    public static int sequence_ready = 2131689718;
    public static int sequence_start = 2131689719;
    public static int sequence_title = 2131689720;
    public static int sequence_watch = 2131689721;
    public static int sequence_wrong = 2131689722;
    public static int sequence_your_turn = 2131689723;
    public static int slow = 2131689726;
    public static int statistics_title = 2131689727;
    public static int stats_average = 2131689728;
    public static int stats_best = 2131689729;
    public static int stats_evolution = 2131689730;
    public static int stats_games_played = 2131689731;
    public static int stats_history = 2131689732;
    public static int stats_summary = 2131689733;
    public static int tap_instruction = 2131689735;
    public static int tap_ready = 2131689736;
    public static int tap_remaining = 2131689737;
    public static int tap_start = 2131689738;
    public static int tap_title = 2131689739;

    private string() {
    }
  }

  public static final class style {
    public static int ButtonStyle = 2131755295;
    public static int ButtonStyleOutlined = 2131755296;
    public static int GameCardStyle = 2131755300;
    public static int SubtitleText = 2131755414;
    public static int Theme_Alnetix = 2131755637;
    public static int TitleText = 2131755752;
    public static int WindowAnimationStyle = 2131756130;

    private style() {
    }
  }
}
