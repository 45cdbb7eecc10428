/*
 * Runs the table logic of a mahjong round: dealing, per-tick state dispatch, automatic turns,
 * claim checks and win detection. Each hand is kept as counts per tile index: 0–8, 9–17 and 18–26
 * for the three suits and 27–33 for honors. Most checks temporarily add or remove a tile,
 * evaluate, and restore the counts. advanceState is driven once per tick; timers count down first,
 * then the state in opRemRe picks the work. playTurn makes one seat's decision and passes results
 * on through player flags, bestSets, optionTiles and setPending.
 */
import java.util.Random;
import java.util.Vector;

/**
 * Fields are public and shared across the state machine; many are scratch results that one method
 * writes and a later call reads, so call order matters.
 */
public final class GameScreen {

	public Random random;
	/**
	 * Compared with 4 when the dealing counter wraps: 4 restarts cycleCounter at 3, any other
	 * value at 2.
	 */
	public byte quan = 4;
	public Hand[] players; // 玩家手牌
	public int[] scores;
	public int[][] cardStock;
	public boolean[] suspended;
	public int[] drawPile;
	public int[] otherPlayers;
	public int[] opponentCard;
	public int[] seatValues;
	public int[] roundValues;
	public int liZhiTime;
	public int passThirdPlayerportion;
	public byte opRemRe;
	public byte manipution;
	public byte others;
	public byte dealer; // 庄家
	public byte currentLoop; // 正在发牌的玩家
	public byte previousPlayer;
	public byte currentPlayer;
	public byte claimSeat;
	public int ronSeat;
	public byte drawAmount;
	public byte dealRound;
	public byte lastDiscard;
	public byte winnerSeat; // 胜利玩家座位
	public byte discarderSeat;
	/**
	 * Scratch buffer for one dealing batch; state 0x0f fills up to drawAmount entries, at most 4,
	 * before copying them into meldTiles.
	 */
	public int[] kongCard;
	public boolean ronPassed;
	public boolean meldPassed;
	public byte cycleCounter;
	public byte ownDealtCount;
	public byte otherDealtCount;
	public boolean isbustSign;
	public static int disCardView = 0;
	public static int idleTicks = 0;
	public byte restNo;
	public int actionSeat;
	public int actionType;
	public byte opponent;
	public static int lockDown;
	public static int lockMove;
	public int startTurnTimer;
	/**
	 * Holds int[] entries whose first two ints are copied into bestSets; after a chow, entry 0's
	 * first value is used as the tile to discard.
	 */
	public Vector candidates;
	public boolean canRon;
	public boolean allEven;
	/**
	 * Written by checkBestWin, including through checkAltWin and canCallTile; bestSets[0][0] is
	 * read afterwards as the tile to discard.
	 */
	public int[][] bestSets;
	/**
	 * Result of findRunPartners via canChiTile: three global tile indices of the run, or all -1.
	 */
	public int[] optionTiles;
	public boolean preTurn;
	public static boolean vinVisi;
	public static boolean chankanFlag;
	public static boolean declareShown;
	public int[] choiceSlots;
	public int[] altSprites;
	public int availableMatches;
	public int startSpecialHand;
	public int[][] cheatTiles;
	public int turnTimer;
	public byte nextState;
	public byte lastCard1;
	public byte lastCard2;

	/**
	 * Checks three shapes in order: thirteen orphans, seven pairs, then a standard hand. For
	 * thirteen orphans every terminal and honor must be present and those thirteen counts must
	 * total 14, so exactly one is doubled. Example: one of each of the 13 tiles plus a second
	 * honor 0 gives 13 non-zero counts summing to 14, so it returns true.
	 */
	private boolean isWinningHand(int suit1[], int suit2[], int suit3[], int honor[]) {
		// 国士无双
		if (suit1[0] > 0 && suit1[8] > 0 && suit2[0] > 0 && suit2[8] > 0 && suit3[0] > 0 && suit3[8] > 0 && honor[0] > 0
				&& honor[1] > 0 && honor[2] > 0 && honor[3] > 0 && honor[4] > 0 && honor[5] > 0 && honor[6] > 0
				&& suit1[0] + suit1[8] + suit2[0] + suit2[8] + suit3[0] + suit3[8] + honor[0] + honor[1] + honor[2]
						+ honor[3] + honor[4] + honor[5] + honor[6] == 14) {
			return true;
		}

		// 判断是否七对子
		canRon = false;
		allEven = false;
		int total = sum(suit1) + sum(suit2) + sum(suit3) + sum(honor);
		// Seven pairs needs more than 12 tiles and every count even, so the total is then at least
		// 14; a count of 4 passes as two pairs.
		if (total > 12) {
			allEven = true; // 假设七对子
			// 检查万子花色
			for (int i = 0; i < 9; i++) {
				if (suit1[i] % 2 != 0) {
					allEven = false;
				}
			}
			// 检查筒子花色
			for (int i = 0; i < 9; i++) {
				if (suit2[i] % 2 != 0) {
					allEven = false;
				}
			}
			// 检查索子花色
			for (int i = 0; i < 9; i++) {
				if (suit3[i] % 2 != 0) {
					allEven = false;
				}
			}
			// 检查字牌花色
			for (int i = 0; i < 7; i++) {
				if (honor[i] % 2 != 0) {
					allEven = false;
				}
			}
			if (allEven) {
				return true;
			}
		}

		// 普通胡牌分析
		if (countRemaining(honor) == 0) { // 字牌分析
			if (countRemaining(suit1) == 0 && countRemaining(suit2) == 0 && countRemaining(suit3) == 0) { // 万筒索子分析
				if (canRon) {
					return true;
				}
			}
		}
		return false;
	}

	// 是否碰或明槓
	private void markMeldFlags(int i, int main) {
		// i is a global tile index; j keeps it for addWaitEntry while i is reduced to a position
		// inside the copied suit. Example: i = 14 copies secondSuit and reads suit[5].
		int j = i;
		int[] suit = new int[9];
		if (i < 9) { // 万子
			copyArray(suit, players[main].firstSuit);
		} else if (i < 18) { // 筒子
			copyArray(suit, players[main].secondSuit);
			i -= 9;
		} else if (i < 27) { // 索子
			copyArray(suit, players[main].thirdSuit);
			i -= 18;
		} else { // 字牌
			// Honor counts are read straight from the hand, under the same two- and three-copy
			// rules as the suits below.
			if (players[main].honors[i - 27] > 1) {
				if (!players[main].isOpen)
					players[main].flags[1] = true;
			}
			if (players[main].honors[i - 27] == 3) {
				players[main].flags[2] = true; // 明槓
				addWaitEntry(j, main, 1);
			}
			return;
		}
		// Two copies allow a pung of a matching discard and three allow a kong; the pung flag is
		// raised only on a closed hand, the kong flag regardless.
		if (suit[i] > 1) {
			if (!players[main].isOpen)
				players[main].flags[1] = true; // 碰
		}
		if (suit[i] == 3) {
			players[main].flags[2] = true; // 明槓
			addWaitEntry(j, main, 1);
		}
	}

	/**
	 * Adds tile, evaluates a win into flags[4], then removes it again, so the hand ends unchanged
	 * and only the flag records whether that tile completes it.
	 */
	private void refreshHand(int tile, int main) {
		incrementCount(tile, main);
		updateWinFlag(main);
		decrementCount(tile, main);
	}

	/**
	 * Works on copies of the four count arrays, so nothing the analysis does to them reaches the
	 * hand; flags[4] is always overwritten, including false on a miss.
	 */
	private void updateWinFlag(int main) { // 是否胡牌
		boolean can = false;
		int[] suit1 = new int[9];
		int[] suit2 = new int[9];
		int[] suit3 = new int[9];
		int[] honor = new int[7];

		copyArray(suit1, players[main].firstSuit);
		copyArray(suit2, players[main].secondSuit);
		copyArray(suit3, players[main].thirdSuit);
		copyArray(honor, players[main].honors);
		if (isWinningHand(suit1, suit2, suit3, honor)) { // Win
			can = true;
		}
		players[main].flags[4] = can; // rong
	}

	// 判断手牌中顺子成员
	private int[] findRunPartners(int m, int n, int main, int playerIdx) {
		// Returns all -1 when no run through tile m fits, including for every honor. m and n are
		// shifted into the suit and base shifts results back. Example: m = 12 becomes 3 with base
		// 9; window i = 1 removes tiles 1, 2, 3 and, if the rest clears, returns {10, 11, 12}.
		int[] result = { -1, -1, -1 };
		int base = 0;
		int[] suit = new int[9];

		if (m < 9) { // 万子
			copyArray(suit, players[playerIdx].firstSuit);
		} else if (m < 18) { // 筒子
			copyArray(suit, players[playerIdx].secondSuit);
			m -= 9;
			n -= 9;
			base = 9;
		} else if (m < 27) { // 索子
			copyArray(suit, players[playerIdx].thirdSuit);
			m -= 18;
			n -= 18;
			base = 18;
		} else {
			return result;
		}

		// 临时手牌用于分析
		int[] temp = new int[9];
		copyArray(temp, suit);

		// Only windows i..i+2 that contain m are tried; a removed window is undone by restoring
		// temp from suit unless it is returned.
		for (int i = 0; i < temp.length - 2; i++) {
			boolean isTriplet = (
					(i == m) ||
					(i + 1 == m) ||
					(i + 2 == m)
					);
			if (isTriplet) {
				if (temp[i] > 0 && temp[i + 1] > 0 && temp[i + 2] > 0) {
					temp[i]--;
					temp[i + 1]--;
					temp[i + 2]--;
					// canRon is computed from the untouched suit: true when its tile total is a
					// multiple of 3.
					canRon = sum(suit) % 3 == 0;
					// When m equals n a window is never returned and temp is reset each time, so
					// the -1 result follows.
					if (m == n) {
						copyArray(temp, suit);
					} else {
						if (countRemaining(temp) == 0) {
							return new int[] { i + base, i + 1 + base,
									i + 2 + base };
						} else {
							copyArray(temp, suit);
						}
					}
				}
			}
		}
		return result;
	}

	// 四组副露都不超过一张时才检查
	private boolean checkAltWin(int playerIdx) {
		// Returns false and leaves flags[3] as it was when any of the four pairs entries has a
		// first value above 1; otherwise stores checkBestWin's result in flags[3].
		int flag = 1;
		for (int i = 0; i < 4; i++) {
			if (players[playerIdx].pairs[i][0] > 1)
				flag = 0;
		}

		if (flag == 0)
			return false;
		boolean can = checkBestWin(playerIdx);
		players[playerIdx].flags[3] = can;
		return can;
	}

	// 判断是否胡牌
	private boolean checkBestWin(int main) {
		// Uses the live count arrays, unlike updateWinFlag. On a win it copies at most 14
		// candidate entries into a fresh bestSets and sorts it; on a miss bestSets keeps its old
		// contents, so callers read it only after a true result.
		boolean can = false;
		if (isWinningHand(players[main].firstSuit, players[main].secondSuit,
				players[main].thirdSuit, players[main].honors)) {
			bestSets = new int[Math.min(14, candidates.size())][2];
			for (int j = 0; j < bestSets.length; j++) {
				bestSets[j][0] = ((int[]) candidates.elementAt(j))[0];
				bestSets[j][1] = ((int[]) candidates.elementAt(j))[1];
			}
			can = true;
			sortByType(bestSets);
		}
		return can;
	}

	/**
	 * One tick of the table. A positive startTurnTimer blocks everything else. While disCardView
	 * or restNo is positive, only the disCardView countdown runs, so a positive restNo with
	 * disCardView at zero holds the table still. Otherwise a running turnTimer delays the move to
	 * nextState, and with no timer the state in opRemRe is handled.
	 */
	private void advanceState() {
		if (startTurnTimer > 0) {
			startTurnTimer--;
		} else if (disCardView <= 0 && restNo <= 0) {
			if (liZhiTime > 0) {
				liZhiTime--;
			}
			if (turnTimer > 0) {
				turnTimer--;
				// When the delay expires, follow-up work for the pending state runs, then opRemRe
				// takes nextState so the dispatch below handles it on a later tick.
				if (turnTimer == 0) {
					switch (nextState) {
					case 0x07: // 查分
						settleScores(winnerSeat);
						break;
					case 0x0a:
						if (opRemRe == 19) {
							handleKey2(lastCard1);
						}
						if (opRemRe == 20) {
							cycleFirstEmpty(lastCard1);
						}
						if (opRemRe == 0x15) { // 21
							cycleLastEmpty();
							preTurn = false;
						}
						if (opRemRe == 0x17) { // 23
							cycleSlot(lastCard1, lastCard2);
						}
						if (opRemRe == 0x1b) { // 27
							if (preTurn) {
								lockDown--;
								preTurn = false;
							} else {
								lockMove--;
							}
							// Both counters are clamped so repeated decrements never leave them
							// negative.
							if (lockDown < 0) {
								lockDown = 0;
							}
							if (lockMove < 0)
								lockMove = 0;
						}
						break;
					default:
						break;
					}
					opRemRe = nextState;
				}
			} else {
				// 根据状态分发处理
				switch (opRemRe) {
				case 0x1:
					break;
				// 等待出牌
				case 0x2:
					players[0].turnCount++;
					if (players[0].isOpen) {
						// While player 0's hand is open, the counter climbs from 0 to 5 on
						// successive ticks; on the sixth it resets and fires event 0x35 with
						// manipution at the last hand position.
						if (passThirdPlayerportion >= 5) {
							passThirdPlayerportion = 0;
							manipution = (byte)(countTiles(0) - 1);
							triggerEvent(0x35);// 53
						} else
							passThirdPlayerportion++;
					}
					break;
				case 0x3:
				case 0x4:
				case 0x5:
				case 0x6:
				case 0x7:
					break;
				case 0x9:
					playTurn();
					break;
				case 0x0a:
					// 清空所有手牌标志
					for (int i = 0; i < players[0].flags.length; i++) {
						// Hint flags and the sets table are rebuilt; entries 0–2 start as {-1,0}
						// and sets[3] as {0,0}, whose first value seekNextTile uses as the entry
						// count.
						players[0].flags[i] = false;
						players[0].sets = new int[4][];
						players[0].sets[0] = new int[]{-1,0};
						players[0].sets[1] = new int[]{-1,0};
						players[0].sets[2] = new int[]{-1,0};
						players[0].sets[3] = new int[2];
					}
					// With no pending draw and a count not of the form 3k+2, seat 0 holds no tile
					// to discard, so the last discard is tested for a claim; e.g. 13 tiles gives
					// 13 % 3 = 1.
					if (players[0].pendingTile < 0 && countTiles(0) % 3 != 2) {
						refreshHand(lastDiscard, 0);
						if (players[0].flags[4]) {
							if (!players[0].isOpen)
								updateHintFlags(lastDiscard, 0); // 提示
							setPending(0x21, 0); // 33
						} else if (players[0].isOpen) {
							setPending(0x0b, 0);
						} else {
							updateHintFlags(lastDiscard, 0); // 提示
							if (!players[0].flags[0] && !players[0].flags[1]
									&& !players[0].flags[2]) {
								setPending(0x0b, 0);
							} else {
								setPending(0x21, 0); // 33
							}
						}
					} else {
						// Otherwise the drawn tile is counted only while these checks run and is
						// removed after, staying in pendingTile.
						if (players[0].pendingTile >= 0)
							incrementCount(players[0].pendingTile, 0);
						updateWinFlag(0);
						buildMeldOptions(0);
						if (!players[0].isOpen)
							checkAltWin(0);
						if (!players[0].flags[2] && !players[0].flags[3]
								&& !players[0].flags[4]) {
							setPending(0x02, 0); // 等待出牌
							manipution = (byte)(countTiles(0) - 1);
						} else {
							setPending(0x21, 0); // 33
						}
						if (players[0].pendingTile >= 0)
							decrementCount(players[0].pendingTile, 0);
					}
					break;
				case 0x0b: // 玩家摸牌
					setDrawnTile(0);
					setPending(0x0a, 0);
					addEffect(0, 0, 0x0b, 0, 3);
					break;
				case 0x0c: // 轮流发牌
					// Moves dealing to the next seat; reaching the dealer again closes a round,
					// and once round 3 finishes dealRound becomes 4 and dealing stops.
					currentLoop = nextIndex(currentLoop);
					cycleCounter--;
					if (cycleCounter < 0) {
						cycleCounter = (byte) (quan == 4 ? 3 : 2);
					}
					// 发完四轮后结束发牌
					if (currentLoop == dealer) {
						dealRound++;
						if (dealRound > 3) {
							isbustSign = true;
							setPending(0x0d, 5);
							break;
						}
					}
					setPending(0x0f, 0);
					break;
				case 0x0d:
					vinVisi = false;
					declareShown = false;
					chankanFlag = false;
					if (players.length == 2) {
						if (MainCanvas.AdvancedMode) {
							if (lockDown + lockMove < 8) {
								setPending(0x18, 0x04 | 0x01);
							} else {
								setPending(0x01, 0x04 | 0x01);
							}
						} else {
							setPending(0x01, 0x04 | 0x01);
						}
					} else {
						if ((dealer != 0)
								|| (players[dealer].kind != 0))
							setPending(0x09, 0x00);
						else
							setPending(0x0a, 0);//10
					}
					// 庄家先行
					currentPlayer = dealer;
					previousPlayer = prevIndex(currentPlayer);
					drawDeckCards(MainCanvas.textOffsetX, MainCanvas.textOffsetY);
					// 牌信息
					for (int i = 0; i < players.length; i++) {
						// Loads the dealt tiles into the counts: the dealer's 14 from batches of
						// 4, 4, 4, 2 and the others' 13 from 4, 4, 4, 1.
						for (int j = 0; j < (i == dealer ? 0x0e : 0x0d); j++) { // 14 : 13
							incrementCount(players[i].meldTiles[j], i);
						}
					}
					buildCardIndex(0x00);
					break;
				case 0x0e:
					if (dealer == 0)
						setPending(0x0a, 0);
					else
						setPending(0x09, 0);
					break;
				case 0x0f: // 发牌：前三轮每人四张，之后庄家两张，其他人一张
					if (dealRound < 0x03)
						drawAmount = 4;
					else if (currentLoop == dealer)
						drawAmount = 2;
					else
						drawAmount = 1;
					if (currentLoop == 0)
						ownDealtCount += drawAmount;
					else
						otherDealtCount += drawAmount;
					// Each batch is buffered in kongCard and stored at meldTiles[dealRound*4+i];
					// e.g. round 3 puts the dealer's two tiles at 12 and 13. With two players and
					// a positive liZhiTime, seat 0's tiles come from nextDrawTile.
					for (int i = 0; i < drawAmount; i++) {
						kongCard[i] = takeRandomTile();
						if (players.length == 2 && currentLoop == 0) {
							if (liZhiTime > 0) {
								kongCard[i] = nextDrawTile();
							}
						}
						players[currentLoop].meldTiles[dealRound * 4 + i] = kongCard[i];
					}
					setPending(0x0c, 0x03);
					break;
				case 0x11:
					break;
				default:
					break;
				}
			}
		} else { // 计时
			if (disCardView > 0) {
				disCardView--;
				if (disCardView <= 0) {
					// When the display countdown ends, the action in actionType is finished:
					// discard views clear their tile and a non-zero seat gets follow-up 0x06,
					// while types 5 and 0x0c send 0x08 to opponent unless it is -1.
					switch (actionType) {
					case 0x03:
					case 0x04:
					case 0x0b:
						players[actionSeat].discardTile = -1;
						if (actionSeat != 0) {
							handleAction(0x06, -1, actionSeat);
						}
						break;
					case 0x05:
					case 0x0c:
						if(opponent!= -1)
							handleAction(0x08, -1, opponent);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Seat after v, wrapping; with four players 3 gives 0.
	 */
	private byte nextIndex(byte v) {
		if (++v >= players.length)
			v = 0;
		return v;
	}

	/**
	 * Seat before v, wrapping; with four players 0 gives 3.
	 */
	private byte prevIndex(byte v) {
		if (--v < 0)
			v = (byte) (players.length - 1);
		return v;
	}

	/**
	 * Copies src.length entries, so dest must be at least as long as src.
	 */
	private static void copyArray(int[] dest, int[] src) {
		for (int i = 0; i < src.length; i++)
			dest[i] = src[i];
	}

	/**
	 * True only when every seat's waitTiles[0x11] is non-negative; the first negative entry
	 * returns false, and an empty players array gives true.
	 */
	private boolean allPlayersFinished() {
		for (int i = 0; i < players.length; i++)
			if (players[i].waitTiles[0x11] < 0)
				return false;
		return true;
	}

	// 检查碰牌后是否可以听牌
	private boolean canCallTile(int tile, int playerIdx) {
		// Needs two copies of tile; removes both, tests with checkAltWin and puts them back. The
		// counts end unchanged, but flags[3] and bestSets keep what the test wrote, and the pung
		// path in playTurn discards bestSets[0][0] from that.
		boolean can = false;
		if (tileCountAt(tile, playerIdx) > 1) {
			decrementCount(tile, playerIdx);
			decrementCount(tile, playerIdx);// 减2
			if (checkAltWin(playerIdx)) {
				can = true;
			}
			incrementCount(tile, playerIdx);
			incrementCount(tile, playerIdx);
		}
		return can;
	}

	// 检查是否可以吃牌
	private boolean canChiTile(int tile, int playerIdx) {
		// Adds the discard and, on a checkAltWin success, asks findRunPartners for a run through
		// it using the first candidate's second value. The result stays in optionTiles for the
		// caller, and the tile is removed again either way.
		boolean can = false;
		incrementCount(tile, playerIdx);
		if (checkAltWin(playerIdx)) {
			int[] slot = (int[]) candidates.elementAt(0);
			optionTiles = findRunPartners(tile, slot[1], slot[0], playerIdx);
			if (optionTiles[0] >= 0)
				can = true;
		}
		decrementCount(tile, playerIdx);
		return can;
	}

	/**
	 * Removes the two copies held in hand and records a three-tile meld; the third copy is the
	 * discard, which was never counted in this hand.
	 */
	private void commitMeld(int tile, int drawPlayer) {
		decrementCount(tile, drawPlayer);
		decrementCount(tile, drawPlayer);
		addMeld(tile, drawPlayer, 3, 0);
	}

	private void advanceTurn() {
		// Passes play to the next seat and clears both pass flags so a fresh discard can prompt
		// seat 0 again.
		previousPlayer = currentPlayer;
		currentPlayer = nextIndex(currentPlayer);
		ronPassed = false;
		meldPassed = false;
	}

	private void playTurn() {

		// Decides one seat's step in a fixed order: optional AdvancedMode triggers, a discard
		// without a draw when the previous seat's waitTiles[0] is -1, then ron on the discard,
		// exhaustion, pung or kong, chow, and finally a normal draw. Every branch that acts
		// returns, so an earlier match wins over a later one.
		if (players[0].waitTiles[0] != -1) {
			vinVisi = true;
		}
		//清除手牌标识
		for (int i = 0; i < players.length; i++) {
			// All seats' flags and sets are reset so flags from earlier checks do not carry into
			// this turn.
			players[i].flags[3] = 
			players[i].flags[2] = 
			players[i].flags[1] = 
			players[i].flags[0] = 
			players[i].flags[4] = false;
			players[i].sets = null;
			players[i].sets = new int[4][2];
		}

		// With AdvancedMode on, a positive lockMove and player 0's waitTiles[3] set,
		// randomInt(100) below 10, or above 90 when lockDown is also positive, spends one lockMove
		// and schedules state 0x15 or 0x1b with preTurn set.
		if (lockMove > 0 && players[0].waitTiles[3] != -1 && randomInt(100)<10 
				&& MainCanvas.AdvancedMode) {
			preTurn = true;
			lockMove--;
			if (lockMove < 0)
				lockMove = 0;
			setPending(0x15, 0);
		}
		if (lockMove > 0 && players[0].waitTiles[3] != -1 && lockDown > 0 && randomInt(100)>90
				&& MainCanvas.AdvancedMode) {
			preTurn = true;
			lockMove--;
			if (lockMove < 0)
				lockMove = 0;
			setPending(0x1b, 0);
		}
		int i;
		// This path discards without drawing: a win ends the round, a checkAltWin hit discards
		// bestSets[0][0] and opens and declares the hand, otherwise findBestTile picks the
		// discard.
		if (players[previousPlayer].waitTiles[0] == -1) {
			updateWinFlag(currentPlayer);
			if (players[currentPlayer].flags[4]) {
				setPending(0x07, 0x14);// 结束一局处理
				winnerSeat = currentPlayer;
				handleAction(0x0c, lastDiscard, winnerSeat);
				return;
			}
			checkAltWin(currentPlayer);
			if (players[currentPlayer].flags[3]) {
				lastDiscard = (byte) bestSets[0][0];

				decrementCount(lastDiscard, currentPlayer);
				assignSlot(lastDiscard, currentPlayer);
				players[currentPlayer].setStage((byte) 2);

				enterState(0x03, currentPlayer);
				players[currentPlayer].isOpen = true;
				declareShown = true;
				players[currentPlayer].declared = true;
				advanceTurn();
				return;
			}
			lastDiscard = (byte) findBestTile(players[currentPlayer].firstSuit,
					players[currentPlayer].secondSuit, players[currentPlayer].thirdSuit,
					players[currentPlayer].honors);
			assignSlot(lastDiscard, currentPlayer);
			decrementCount(lastDiscard, currentPlayer);
			resetState2();
			handleAction(0x0a, lastDiscard, currentPlayer);
			advanceTurn();
			return;
		}

		// 其他玩家是否可以胡打出的牌
		if (lastDiscard >= 0) {

			// Visits every seat except the discarder in turn order; e.g. with four players and
			// previousPlayer 2 the seats are 3, 0, 1.
			for (i = previousPlayer; i < previousPlayer + players.length - 1; i++) {
				ronSeat = (byte) (i + 1) % players.length;
				refreshHand(lastDiscard, ronSeat);
				if (players[ronSeat].flags[4]) {
					if (players[ronSeat].kind == 0) { // 玩家
						// Seat 0 is prompted once per discard; after it passes, ronPassed is
						// cleared and the walk continues to later seats.
						if (!ronPassed) {
							if (currentPlayer == 0) {
								setPending(0x0a, 0);
							} else {
								markMeldFlags(lastDiscard, 0);
								setPending(0x21, 0); // 33
							}
							return;
						}
						ronPassed = false;
					} else { // 其他玩家
						// The winning discard is added to the winner's counts before the round
						// ends.
						incrementCount(lastDiscard, ronSeat);
						players[ronSeat].kanDrawn = false;
						setPending(0x07, 0x14); // 结束一局处理
						winnerSeat = (byte) ronSeat;
						discarderSeat = previousPlayer;
						handleAction(0x05, lastDiscard, winnerSeat);
						return;
					}
				}
			}
		}

		if (allPlayersFinished()) {
			if (players.length == 2 && !MainCanvas.extendedRules) {}
			setPending(0x22, 0); // 流局
			return;
		}

		// 碰牌或杠牌
		if (lastDiscard >= 0) {
			for (i = previousPlayer; i < previousPlayer + players.length - 1; i++) {
				int zz = i + 1;
				// Same turn-order walk as the ron loop, here to find the first seat able to pung
				// or kong.
				claimSeat = (byte) (zz >= players.length ? zz % players.length
						: zz);
				markMeldFlags(lastDiscard, claimSeat);
				if ((players[claimSeat].flags[1] || players[claimSeat].flags[2])
						&& !players[claimSeat].isOpen) {
					if (players[claimSeat].isOpen){
						players[claimSeat].flags[1] = false;
					}
					if (players[claimSeat].kind == 0) {
						// Seat 0 is prompted unless it already passed; after a pass on its own
						// turn it goes straight to its draw state.
						if (!meldPassed) {
							if (currentPlayer == 0) {
								setPending(0x0a, 0);
							} else {
								setPending(0x21, 0); // 33
							}
							return;
						}
						meldPassed = false;
						if (currentPlayer == 0) {
							setPending(0x0b, 0);
							return;
						}
					} else if (!players[claimSeat].isOpen && canCallTile(lastDiscard, claimSeat)) {
						// An automatic pung takes the discard from the discarder, melds it,
						// discards the tile canCallTile left in bestSets[0][0], and makes the
						// claimer current so advanceTurn hands play to the seat after it.
						clearLastDiscard(previousPlayer);
						commitMeld(lastDiscard, claimSeat);
						lastDiscard = (byte) bestSets[0][0];
						decrementCount(lastDiscard, claimSeat);
						assignSlot(lastDiscard, claimSeat);
						handleAction(0x04, lastDiscard, claimSeat);
						currentPlayer = claimSeat;
						advanceTurn();
						return;
					}
				}
			}
			// Chow is open only to the seat whose turn it is, and not in a three-player game
			// unless extendedRules is set.
			if ((players.length != 3 || MainCanvas.extendedRules)
					&& !players[currentPlayer].isOpen) {
				if (players[currentPlayer].kind == 0) { // 玩家
					setPending(0x0a, 0);
					return;
				} else {
					if (canChiTile(lastDiscard, currentPlayer)) {
						// The middle run tile names the meld; only the two run tiles other than
						// the discard leave the hand, because the discard was never counted there.
						addMeld(optionTiles[1], currentPlayer, 2, lastDiscard);
						for (i = 0; i < 3; i++) {
							if (optionTiles[i] != lastDiscard)
								decrementCount(optionTiles[i], currentPlayer);
						}

						lastDiscard = (byte) ((int[]) candidates.elementAt(0))[0];

						decrementCount(lastDiscard, currentPlayer);
						assignSlot(lastDiscard, currentPlayer);

						clearLastDiscard(previousPlayer);
						handleAction(0x03, lastDiscard, currentPlayer);
						advanceTurn();
						return;
					}
				}
			}
		}

		if (players[currentPlayer].kind == 0) {
			setPending(0x0b, 0);
			return;
		}
		// 常规摸牌
		setDrawnTile(currentPlayer);
		// The drawn tile sits in pendingTile; refreshHand tests a self-drawn win without keeping
		// it in the counts.
		refreshHand(players[currentPlayer].pendingTile, currentPlayer);
		if (players[currentPlayer].flags[4]) {// 自摸
			incrementCount(players[currentPlayer].pendingTile, currentPlayer);
			players[currentPlayer].kanDrawn = true;
			setPending(0x07, 0x14); // 结束一局处理
			winnerSeat = currentPlayer;
			handleAction(0x0c, lastDiscard, winnerSeat);
			return;
		}
		// 已开门时直接打出摸到的牌
		if (players[currentPlayer].isOpen) {
			// The drawn tile was never added to the counts, so it is discarded without a
			// decrement.
			lastDiscard = (byte) players[currentPlayer].pendingTile;
			assignSlot(players[currentPlayer].pendingTile, currentPlayer);
			resetState2();
			handleAction(0x0a, lastDiscard, currentPlayer);
			advanceTurn();
			return;
		}
		// A closed hand keeps the draw, then takes its discard from checkAltWin, checkBestWin or
		// findBestTile in that order; only the first also opens the hand and sets declareShown.
		incrementCount(players[currentPlayer].pendingTile, currentPlayer);
		if (checkAltWin(currentPlayer)) {
			lastDiscard = (byte) bestSets[0][0];
			decrementCount(lastDiscard, currentPlayer);
			assignSlot(lastDiscard, currentPlayer);
			players[currentPlayer].setStage((byte) 2);
			enterState(0x03, currentPlayer);
			players[currentPlayer].isOpen = true;
			declareShown = true;
			advanceTurn();
			return;
		} else if (checkBestWin(currentPlayer)) {
			lastDiscard = (byte) bestSets[0][0];
			decrementCount(lastDiscard, currentPlayer);
			assignSlot(lastDiscard, currentPlayer);
			resetState2();
			handleAction(0x0a, lastDiscard, currentPlayer);
			advanceTurn();
			return;
		} else {
			lastDiscard = (byte) findBestTile(players[currentPlayer].firstSuit,
					players[currentPlayer].secondSuit,
					players[currentPlayer].thirdSuit, players[currentPlayer].honors);
			decrementCount(lastDiscard, currentPlayer);
			assignSlot(lastDiscard, currentPlayer);
			resetState2();
			handleAction(0x0a, lastDiscard, currentPlayer);
			advanceTurn();
			return;
		}
	}

	private void scanRunCandidates(int ctr, int target) {
		// Walks seat 0's hand positions cyclically from ctr + 1 for a tile that forms a run with
		// target, storing the positions of the two partners in choiceSlots[0] and [1]. Example:
		// target 5 with tiles 3 and 4 held: c = 3 gives n = -2, 3 % 9 < 7 and tile 4 is present,
		// so both positions are stored.
		boolean j;
		j = true;
		do {
			if ((++ctr) >= countTiles(0))
				ctr = 0;
			int c;
			c = findTileByCount(ctr, 0);
			int n = c - target;
			switch (n) {
			case -2:
				// c % 9 < 7 keeps c + 1 and c + 2 in the same suit as c.
				if (c % 9 < 7 && tileCountAt(c + 1, 0) > 0) {
					j = false;
					choiceSlots[0] = ctr;
					// Advances ctr past the first position holding the partner; the decrement
					// leaves it on that position.
					do {
					} while (findTileByCount(ctr++, 0) != (c + 1));
					ctr--;
				} else
					continue;
				break;
			case -1:
				if (c % 9 < 7 && tileCountAt(c + 2, 0) > 0) {
					j = false;
					choiceSlots[0] = ctr;
					do {
					} while (findTileByCount(ctr++, 0) != (c + 2));
					ctr--;
				} else
					continue;
				break;
			case 1:
				// Here c is target+1 and the partner target+2; c % 9 above 0 and below 8 keeps
				// both in target's suit.
				if (c % 9 < 8 && c % 9 > 0 && tileCountAt(c + 1, 0) > 0) {
					j = false;
					choiceSlots[0] = ctr;
					do {
					} while (findTileByCount(ctr++, 0) != (c + 1));
					ctr--;
				} else
					continue;
				break;
			default:
				continue;
			}
			choiceSlots[1] = ctr;
		} while (j);
	}

	private void seekNextTile(int ctr, boolean goUp) {
		// Steps cyclically, up or down, through positions 0..countTiles(0), where the extra last
		// position stands for the pending tile. It stops at a tile equal to one of the first
		// sets[3][0] entries, recording the position in altSprites[0] and the entry in
		// altSprites[1]; with nothing drawn, only lastDiscard is accepted.
		boolean j = true;
		do {
			if (goUp) {
				ctr--;
				if (ctr < 0)
					ctr = countTiles(0);
			} else {
				ctr++;
				if (ctr > countTiles(0))
					ctr = 0;
			}
			int c;
			if (ctr == countTiles(0))
				c = players[0].pendingTile;
			else
				c = findTileByCount(ctr, 0);
			for (int i = 0; i < players[0].sets[3][0]; i++) {
				if (c == players[0].sets[i][0]) {
					altSprites[1] = i; // sets
					altSprites[0] = ctr;
					j = false;
					// players[0].pendingTile标志着摸了牌
					if (players[0].pendingTile < 0 && c != lastDiscard)
						j = true;
				}
			}
		} while (j);
	}

	// 手牌中第tile张牌总数
	private int tileCountAt(int tile, int playerIdx) {
		// Maps a global index to its suit array: 0–8, 9–17, 18–26, then 27–33 for honors; e.g. 20
		// reads thirdSuit[2].
		if (tile < 9)
			return players[playerIdx].firstSuit[tile];
		if (tile < 18)
			return players[playerIdx].secondSuit[tile - 9];
		if (tile < 27)
			return players[playerIdx].thirdSuit[tile - 18];
		return players[playerIdx].honors[tile - 27];
	}

	// 按序号查找手牌中的牌
	private int findTileByCount(int target, int playerIdx) {
		// Treats the hand as sorted tiles and returns the tile at zero-based position target; the
		// running count starts at -1 so it reaches target at the tile covering that position.
		// Example: one tile 0 and two tile 5 give 0, 5, 5 for positions 0–2 and -1 for position 3.
		int n = -1;
		for (int i = 0; i < 34; i++) {
			if (i < 9)
				n += players[playerIdx].firstSuit[i];
			else if (i < 18)
				n += players[playerIdx].secondSuit[i - 9];
			else if (i < 27)
				n += players[playerIdx].thirdSuit[i - 18];
			else
				n += players[playerIdx].honors[i - 27];
			if (n >= target)
				return i;
		}
		return -1;
	}

	// 玩家手牌数量
	private int countTiles(int playerIdx) {
		// Counted tiles only; a pending draw is not included.
		int n = 0;
		for (int i = 0; i < 34; i++) {
			if (i < 9)
				n += players[playerIdx].firstSuit[i];
			else if (i < 18)
				n += players[playerIdx].secondSuit[i - 9];
			else if (i < 27)
				n += players[playerIdx].thirdSuit[i - 18];
			else
				n += players[playerIdx].honors[i - 27];
		}
		return n;
	}

	// 前十一张取预设牌，之后随机
	private int nextDrawTile() {
		// startSpecialHand counts preset tiles already served: calls 1 to 11 return
		// cheatTiles[availableMatches][0..10], later calls draw at random.
		if(startSpecialHand>10){
			return takeRandomTile();
		}else {
			startSpecialHand++;
			return cheatTiles[availableMatches][startSpecialHand - 1];
		}
	}

	private void setDrawnTile(int playerIdx) {
		// The draw is only remembered, not counted; callers add it with incrementCount when the
		// tile is kept.
		players[playerIdx].pendingTile = takeRandomTile();
	}
}
