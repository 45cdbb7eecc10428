/*
 * Scores one player's winning hand in a tile game, assuming tile indexes 0 to 8, 9 to 17, 18 to 26
 * and 27 to 33 for the three suits and the honors. collectYaku merges the player's concealed count
 * arrays with up to four declared melds into combined per-suit counts, then tests each scoring
 * pattern in turn and appends an {id, value} int pair to eventLog for every match. It depends on
 * countRemainingTiles, which reads isMentsu and adds into eventCount, and on isWinningHand for
 * decomposition checks. Callers must set doraCards, isSevenPairs, allEvenFlag and bankerSeat
 * first, and eventLog is never cleared here, so entries pile up across calls.
 */
import java.util.Random;
import java.util.Vector;

public final class GameScreen
{
	public Random random;
	public Player[] players;
	public boolean[] flags;
	public int[] intTable;
	public int[] indexTable;
	public int[] countTable;
	public int[] valueTable;
	public int counter;
	public byte phase;
	public byte bankerSeat;
	public byte mode;
	public byte step;
	public byte selection;
	public byte cursor;
	public boolean allEvenFlag;
	/**
	 * Receives int[2] entries of {pattern id, value} from collectYaku, which adds to it directly
	 * through the local alias collected.
	 */
	public Vector eventLog;
	/**
	 * Scratch counter: collectYaku zeroes it before each countRemainingTiles call and reads the
	 * total back afterwards.
	 */
	public int eventCount;
	public boolean hasSimpleSequence;
	/**
	 * Set just before each countRemainingTiles call to whether that suit's tile total is a
	 * multiple of three.
	 */
	public boolean isMentsu;
	public boolean isSevenPairs;
	/**
	 * Each value is matched against a declared meld's tile index plus one, and is also used as an
	 * index into the combined suit counts.
	 */
	public int[] doraCards;

	private void collectYaku(int playerIdx)
	{
		// Concealed tile totals per suit; each declared meld later adds exactly 3 to its suit,
		// even a type-4 meld.
		int man = sum(players[playerIdx].counts3);
		int pin = sum(players[playerIdx].counts4);
		int sou = sum(players[playerIdx].cardCounts);
		int honors = sum(players[playerIdx].dragonCounts);

		int numChuntai = 0;
		int numAnkou = 0;
		int numMinkou = 0;
		int numAnkan = 0;
		int numMinkan = 0;
		int numMentsu = 0;
		int numToitsu = 0;
		// Cleared by any meld whose type is above 1, so a type-2 meld also clears it.
		boolean onlySequences = true;
		boolean hasToitsu = true;

		// Combined counts: concealed tiles plus declared meld tiles, indexed by rank 0 to 8
		// (honors 0 to 6).
		int[] countsMan = new int[9];
		int[] countsPin = new int[9];
		int[] countsSou = new int[9];
		int[] countsHonors = new int[7];
		copyArray(countsMan, players[playerIdx].counts3);
		copyArray(countsPin, players[playerIdx].counts4);
		copyArray(countsSou, players[playerIdx].cardCounts);
		copyArray(countsHonors, players[playerIdx].dragonCounts);

		for (int m = 0; m < 4; ++m) {
			// melds[m][0] is the meld type (0 counts as empty here) and melds[m][1] its tile
			// index.
			if (players[playerIdx].melds[m][0] > 1)
				onlySequences = false;
			if (players[playerIdx].melds[m][0] == 1)
				++numChuntai;
			if (players[playerIdx].melds[m][0] == 4)
				++numAnkan;
			if (players[playerIdx].melds[m][0] == 3)
				++numAnkou;
			if (players[playerIdx].melds[m][0] == 2)
				hasToitsu = false;
			if (players[playerIdx].melds[m][0] > 0) {
				// Type 2 adds one tile at each of the rank below, the rank itself and the rank
				// above; other types add three of the rank. Example: type 2 on tile 13 adds to
				// countsPin[3], [4] and [5], and type 3 on tile 13 adds 3 to countsPin[4].
				if (players[playerIdx].melds[m][1] < 9) // Man meld
				{
					man += 3;
					if (players[playerIdx].melds[m][0] == 2) { // Sequence around the given tile
						countsMan[players[playerIdx].melds[m][1]-1]++;
						countsMan[players[playerIdx].melds[m][1]]++;
						countsMan[players[playerIdx].melds[m][1]+1]++;
					} else // Three of the given tile
						countsMan[players[playerIdx].melds[m][1]] += 3;
				}
				else if (players[playerIdx].melds[m][1] < 18) // Pin meld
				{
					pin += 3;
					if (players[playerIdx].melds[m][0] == 2) { // Sequence around the given tile
						countsPin[players[playerIdx].melds[m][1]-10]++;
						countsPin[players[playerIdx].melds[m][1]-9]++;
						countsPin[players[playerIdx].melds[m][1]-8]++;
					} else // Three of the given tile
						countsPin[players[playerIdx].melds[m][1]-9] += 3;
				}
				else if (players[playerIdx].melds[m][1] < 27) // Sou meld
				{
					sou += 3;
					if (players[playerIdx].melds[m][0] == 2) { // Sequence around the given tile
						countsSou[players[playerIdx].melds[m][1]-19]++;
						countsSou[players[playerIdx].melds[m][1]-18]++;
						countsSou[players[playerIdx].melds[m][1]-17]++;
					} else // Three of the given tile
						countsSou[players[playerIdx].melds[m][1]-18] += 3;
				}
				else // Honor meld
				{
					honors += 3;
					countsHonors[players[playerIdx].melds[m][1] - 27] += 3;
				}

				// Count every declared meld
				numMentsu++;
			}
		}

		// Must be zero before the first countRemainingTiles call, because that method accumulates
		// into it.
		eventCount = 0;

		// Cleared when a declared meld holds a terminal tile.
		hasSimpleSequence = true;

		// Copies of the concealed tile counts, without the declared melds.
		int[] cpMan = new int[9];
		int[] cpPin = new int[9];
		int[] cpSou = new int[9];
		int[] cpHonors = new int[7];

		copyArray(cpMan, players[playerIdx].counts3);
		copyArray(cpPin, players[playerIdx].counts4);
		copyArray(cpSou, players[playerIdx].cardCounts);
		copyArray(cpHonors, players[playerIdx].dragonCounts);

		// Number of tiles 2 to 8 in each suit, declared melds included.
		int tempManTray = countsMan[1]+countsMan[2]+countsMan[3]+countsMan[4]+countsMan[5]+countsMan[6]+countsMan[7];
		int tempPinTray = countsPin[1]+countsPin[2]+countsPin[3]+countsPin[4]+countsPin[5]+countsPin[6]+countsPin[7];
		int tempSouTray = countsSou[1]+countsSou[2]+countsSou[3]+countsSou[4]+countsSou[5]+countsSou[6]+countsSou[7];
		// Example: a type-2 meld on tile 1 gives (1-1)%9 == 0, and one on tile 7 gives (7+1)%9 ==
		// 8, so both clear the flag. Non-sequence melds clear it when their own index is rank 1 or
		// rank 9 of a suit.
		for (int m = 0; m < 4; ++m) {
			// Sequence
			if (players[playerIdx].melds[m][0] == 2) {
				if ((players[playerIdx].melds[m][1]-1) % 9 == 0 || (players[playerIdx].melds[m][1]+1) % 9 == 8)
					hasSimpleSequence = false;
				continue;
			}
			if (players[playerIdx].melds[m][0] > 0) {
				if (players[playerIdx].melds[m][1] > 0) {
					if (players[playerIdx].melds[m][1] < 27) {
						if (players[playerIdx].melds[m][1] % 9 == 0 || players[playerIdx].melds[m][1] % 9 == 8) {
							hasSimpleSequence = false;
						}
					}
				}
			}
		}

		// Count the concealed triplets suit by suit.
		if (man % 3 == 0) {
			isMentsu = true;
		}
		else {
			isMentsu = false;
		}
		countRemainingTiles(cpMan);
		int tempResultTile = eventCount;
		eventCount = 0;
		if (pin % 3 == 0) {
			isMentsu = true;
		}
		else {
			isMentsu = false;
		}
		countRemainingTiles(cpPin);
		tempResultTile = tempResultTile+eventCount;
		eventCount = 0;
		if (sou % 3 == 0) {
			isMentsu = true;
		}
		else {
			isMentsu = false;
		}
		countRemainingTiles(cpSou);
		tempResultTile = tempResultTile+eventCount;

		// Concealed honors with three or more copies count as one set each.
		for (int i = 0; i < cpHonors.length; i++) {
			if (cpHonors[i] > 2) {
				tempResultTile++;
			}
		}
		tempResultTile = numChuntai+tempResultTile;
		// Adds type-3 and type-4 melds to the tally; type-1 melds are already in tempResultTile
		// from the line above.
		int numSets = tempResultTile + (numAnkan + numAnkou);

		Vector collected = this.eventLog;
		byte dora = 0;

		// Add dora

		for (int i = 0; i < players[playerIdx].melds.length; ++i) {
			// Only melds of type 1 and 4
			if (players[playerIdx].melds[i][0] != 1 && players[playerIdx].melds[i][0] != 4)
				continue;

			for (int j = 0; j < doraCards.length; j++) {
				if (players[playerIdx].melds[i][1] == doraCards[j]-1) {
					++dora;
				}
			}
		}
		// Picks the suit by the value's range, for example 12 reads countsPin[3] and 20 reads
		// countsSou[2], adding every copy the player holds.
		for (int j = 0; j < doraCards.length; j++) {
			if (doraCards[j] > 18) {
				dora += countsSou[doraCards[j]-18];

			} else if (doraCards[j] > 9) {
				dora += countsPin[doraCards[j]-9];

			} else if (doraCards[j] >= 0) {
				dora += countsMan[doraCards[j]];
			}
		}
		if (dora > 0) {
			collected.addElement(new int[] {46, dora});
		}

		// Uses cpHonors, so only concealed triplets of honor indexes 4 to 6 count here; declared
		// honor melds are not included.
		byte yakuhai = 0;
		if (cpHonors[4] > 2)
			++yakuhai;
		if (cpHonors[5] > 2)
			++yakuhai;
		if (cpHonors[6] > 2)
			++yakuhai;
		if (yakuhai > 0)
			collected.addElement(new int[] { 44, yakuhai });
		if (players[playerIdx].bonusFlag) {
			collected.addElement(new int[] { 43, 1 });
		}
		if (players[playerIdx].doubleRiichi)
			collected.addElement(new int[] { 41, 2 });
		else if (players[playerIdx].riichi)
			collected.addElement(new int[] { 0, 1 });
		// The discard slot just after the player's position still holding -1 is the condition.
		if (players[playerIdx].riichi && players[playerIdx].discards[players[playerIdx].position + 1] == -1)
			collected.addElement(new int[] { 42, 1 });
		if (players[playerIdx].openFlag && onlySequences)
			collected.addElement(new int[] { 1, 1 });
		// Needs no sets, no seven pairs, only-sequence melds, and no honor index with exactly two
		// copies.
		if (numSets == 0 && !isSevenPairs && onlySequences) {
			boolean noHonorPair = true;
			for (int i = 0; i < 7; ++i) // No pair of honor tiles
			{
				if (countsHonors[i] == 2)
					noHonorPair = false;
			}
			if (noHonorPair)
				collected.addElement(new int[] { 2, 1 });
		}

		// Needs at least one of each suit's rank 1 and rank 9 and of all seven honors. It also
		// clears hasSimpleSequence, which the checks at the 28 and 29 entries read later, so it
		// must stay above them.
		if (countsMan[0] > 0 && countsMan[8] > 0 && countsPin[0] > 0 && countsPin[8] > 0 && countsSou[0] > 0 && countsSou[8] > 0 && countsHonors[0] > 0 && countsHonors[1] > 0 && countsHonors[2] > 0 && countsHonors[3] > 0 && countsHonors[4] > 0 && countsHonors[5] > 0 && countsHonors[6] > 0) {
			hasSimpleSequence = false;
			collected.addElement(new int[] { 3, 32 });
		}
		// Needs no declared melds, and one suit with three or more of ranks 1 and 9 and at least
		// one of each rank 2 to 8.
		if (numMentsu == 0 && ((countsMan[0] > 2 && countsMan[8] > 2 && countsMan[1] > 0 && countsMan[2] > 0 && countsMan[3] > 0 && countsMan[4] > 0 && countsMan[5] > 0 && countsMan[6] > 0 && countsMan[7] > 0) || (countsPin[0] > 2 && countsPin[8] > 2 && countsPin[1] > 0 && countsPin[2] > 0 && countsPin[3] > 0 && countsPin[4] > 0 && countsPin[5] > 0 && countsPin[6] > 0 && countsPin[7] > 0) || (countsSou[0] > 2 && countsSou[8] > 2 && countsSou[1] > 0 && countsSou[2] > 0 && countsSou[3] > 0 && countsSou[4] > 0 && countsSou[5] > 0 && countsSou[6] > 0 && countsSou[7] > 0)))
			collected.addElement(new int[] { 4, 32 });
		// Five named counts, each at least two, that together make up all 14 tiles.
		if (countsHonors[4] > 1 && countsSou[0] > 1 && countsSou[4] > 1 && countsSou[6] > 1 && countsSou[8] > 1 && countsHonors[4]+countsSou[0]+countsSou[4]+countsSou[6]+countsSou[8] == 14)
			collected.addElement(new int[] { 5, 32 });
		// Only sou ranks 2, 3, 4, 6 and 8, plus honor index 5, may be present.
		if (man == 0 && pin == 0 && countsSou[0] == 0 && countsSou[4] == 0 && countsSou[6] == 0 && countsSou[8] == 0 && countsHonors[1] == 0 && countsHonors[2] == 0 && countsHonors[3] == 0 && countsHonors[4] == 0 && countsHonors[0] == 0 && countsHonors[6] == 0)
			collected.addElement(new int[] { 6, 32 });
		// No rank 2 to 8 tile in any suit and no honors.
		if (tempManTray == 0 && tempPinTray == 0 && tempSouTray == 0 && honors == 0)
			collected.addElement(new int[] { 7, 32 });
		if (man + pin + sou == 0)
			collected.addElement(new int[] { 8, 32 });
		// Adds tile index plus one for each type-1 or type-4 meld, then each man tile's face
		// value, 1 for index 0 up to 9 for index 8. For example, four 9s give 36.
		int sh_cardsTogether = (((players[playerIdx].melds[0][0] == 1 || players[playerIdx].melds[0][0] == 4) ? players[playerIdx].melds[0][1] + 1 : 0) + ((players[playerIdx].melds[1][0] == 1 || players[playerIdx].melds[1][0] == 4) ? players[playerIdx].melds[1][1] + 1 : 0) + ((players[playerIdx].melds[2][0] == 1 || players[playerIdx].melds[2][0] == 4) ? players[playerIdx].melds[2][1] + 1 : 0) + ((players[playerIdx].melds[3][0] == 1 || players[playerIdx].melds[3][0] == 4) ? players[playerIdx].melds[3][1] + 1 : 0));
		sh_cardsTogether += countsMan[0] + countsMan[1] * 2 + countsMan[2] * 3 + countsMan[3] * 4 + countsMan[4] * 5 + countsMan[5] * 6 + countsMan[6] * 7 + countsMan[7] * 8 + countsMan[8] * 9;
		if (pin + sou + honors == 0 && sh_cardsTogether >= 100)
			collected.addElement(new int[] { 9, 32 });
		if (numChuntai + numAnkan == 4)
			collected.addElement(new int[] { 10, 32 });
		boolean fourSequentialTriplets = false;
		// A suit needs at least 12 tiles to hold four triplets, so smaller suits are not scanned.
		if (numSets == 4) { // Yaku 11
			if (man > 11) {
				for (int i = 0; i < countsMan.length - 3; i++) {
					if (countsMan[i] > 2 && countsMan[i+1] > 2 && countsMan[i+2] > 2 && countsMan[i+3] > 2) {
						fourSequentialTriplets = true;
					}
				}
			}
			if (pin > 11) {
				for (int i = 0; i < countsPin.length - 3; i++) {
					if (countsPin[i] > 2 && countsPin[i+1] > 2 && countsPin[i+2] > 2 && countsPin[i+3] > 2) {
						fourSequentialTriplets = true;
					}
				}
			}
			if (sou > 11) {
				for (int i = 0; i < countsSou.length - 3; i++) {
					if (countsSou[i] > 2 && countsSou[i+1] > 2 && countsSou[i+2] > 2 && countsSou[i+3] > 2) {
						fourSequentialTriplets = true;
					}
				}
			}
		}
		if (fourSequentialTriplets)
			collected.addElement(new int[] { 11, 32 });
		if (tempResultTile == 4)
			collected.addElement(new int[] { 12, 32 });
		if (isSevenPairs && countsPin[1] == 2 && countsPin[2] == 2 && countsPin[3] == 2 && countsPin[4] == 2 && countsPin[5] == 2 && countsPin[6] == 2 && countsPin[7] == 2)
			collected.addElement(new int[] { 13, 32 });
		if (countsHonors[4] > 2 && countsHonors[5] > 2 && countsHonors[6] > 2 && !isSevenPairs)
			collected.addElement(new int[] { 14, 32 });
		if (countsHonors[0] > 2 && countsHonors[1] > 2 && countsHonors[2] > 2 && countsHonors[3] > 2 && !isSevenPairs)
			collected.addElement(new int[] { 15, 48 });
		// All four of honor indexes 0 to 3 need at least two copies, and at least one of them
		// exactly two.
		if (countsHonors[0] > 1 && countsHonors[1] > 1 && countsHonors[2] > 1 && countsHonors[3] > 1 && (countsHonors[0] == 2 || countsHonors[1] == 2 || countsHonors[2] == 2 || countsHonors[3] == 2) && !isSevenPairs)
			collected.addElement(new int[] { 16, 32 });
		// Only the player in bankerSeat gets id 19 when discards[0] is negative. Others get 17 or
		// 18 by openFlag.
		if (bankerSeat == playerIdx) {
			if (players[playerIdx].discards[0] < 0)
				collected.addElement(new int[] { 19, 32 });
		} else if (players[playerIdx].discards[0] < 0) {
			if (players[playerIdx].openFlag)
				collected.addElement(new int[] { 17, 32 });
			else
				collected.addElement(new int[] { 18, 32 });
		}
		if (allEvenFlag)
			collected.addElement(new int[] { 21, 1 });
		if (players[playerIdx].bonusFlag)
			collected.addElement(new int[] { 22, 1 });
		boolean hasFullStraight = false;
		// For each suit holding every rank, one of each is removed and the rest is tested with
		// isWinningHand. All four copies are refilled from the combined counts first, so an
		// earlier suit's removal does not carry over.
		if (man > 8 || pin > 8 || sou > 8) {
			if (man > 8) {
				boolean manHasAllNine = true;
				for (int i = 0; i < countsMan.length; i++) {
					if (countsMan[i] == 0) {
						manHasAllNine = false;
					}
				}
				if (manHasAllNine) {
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					for (int i = 0; i < cpMan.length; i++) {
						cpMan[i] = cpMan[i]-1;
					}
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						hasFullStraight = true;
					}
				}
			}
			if (pin > 8) {
				boolean pinHasAllNine = true;
				for (int i = 0; i < countsPin.length; i++) {
					if (countsPin[i] == 0) {
						pinHasAllNine = false;
					}
				}
				if (pinHasAllNine) {
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					for (int i = 0; i < cpPin.length; i++) {
						cpPin[i] = cpPin[i]-1;
					}
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						hasFullStraight = true;
					}
				}
			}
			if (sou > 8) {
				boolean souHasAllNine = true;
				for (int i = 0; i < countsSou.length; i++) {
					if (countsSou[i] == 0) {
						souHasAllNine = false;
					}
				}
				if (souHasAllNine) {
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					for (int i = 0; i < cpSou.length; i++) {
						cpSou[i] = cpSou[i]-1;
					}
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						hasFullStraight = true;
					}
				}
			}
			if (hasFullStraight)
				collected.addElement(new int[] { 23, onlySequences ? 2 : 1 });
		}
		if (countsHonors[4] > 1 && countsHonors[5] > 1 && countsHonors[6] > 1 && (countsHonors[4] == 2 || countsHonors[5] == 2 || countsHonors[6] == 2) && !isSevenPairs)
			collected.addElement(new int[] { 24, 2 });
		// Only one suit and no honors; worth one more when onlySequences holds.
		if (honors == 0 && ((man == 0 && pin == 0) || (man == 0 && sou == 0) || (pin == 0 && sou == 0)))
			collected.addElement(new int[] { 25, onlySequences ? 6 : 5 });
		// One suit plus honors; the last term rules out an all-honor hand.
		if (honors > 0 && ((man == 0 && pin == 0) || (man == 0 && sou == 0) || (pin == 0 && sou == 0)) && man + pin + sou > 0)
			collected.addElement(new int[] { 26, onlySequences ? 3 : 2 });
		// Four sets, honors present, and every suit tile a rank 1 or rank 9.
		if (numSets == 4 && honors > 0 && man + pin + sou > 0 && (tempManTray + tempPinTray + tempSouTray) == 0)
			collected.addElement(new int[] { 27, 2 });
		if (honors == 0 && man + pin + sou > 0 && hasSimpleSequence && !isSevenPairs)
			collected.addElement(new int[] { 28, onlySequences ? 3 : 2 });
		if (honors > 0 && man + pin + sou > 0 && hasSimpleSequence && !isSevenPairs)
			collected.addElement(new int[] { 29, onlySequences ? 2 : 1 });
		// One entry is added for every rank that has triplets in all three suits.
		if (numSets > 2) { // Yaku 30
			for (int i = 0; i < 9; i++) {
				if (countsMan[i] > 2 && countsPin[i] > 2 && countsSou[i] > 2) {
					collected.addElement(new int[] {30, 2});
				}
			}
		}
		boolean threeSequentialTriplets = false;
		// Skipped when four consecutive triplets were found, so the two patterns are never both
		// reported.
		if (numSets > 2 && !fourSequentialTriplets) {
			if (man > 8) {
				for (int i = 0; i < countsMan.length - 2; i++) {
					if (countsMan[i] > 2 && countsMan[i+1] > 2 && countsMan[i+2] > 2) {
						threeSequentialTriplets = true;
					}
				}
			}
			if (pin > 8) {
				for (int i = 0; i < countsPin.length - 2; i++) {
					if (countsPin[i] > 2 && countsPin[i+1] > 2 && countsPin[i+2] > 2) {
						threeSequentialTriplets = true;
					}
				}
			}
			if (sou > 8) {
				for (int i = 0; i < countsSou.length - 2; i++) {
					if (countsSou[i] > 2 && countsSou[i+1] > 2 && countsSou[i+2] > 2) {
						threeSequentialTriplets = true;
					}
				}
			}
			if (threeSequentialTriplets) {
				collected.addElement(new int[] { 31, 2 });
			}
		}
		if (tempResultTile == 3)
			collected.addElement(new int[] { 32, 2 });
		// Starts 0 to 6 cover runs beginning at ranks 1 to 7. Each start where all three suits
		// hold the run, and the full copied hand passes isWinningHand, adds its own entry.
		if (man > 2 && pin > 2 && sou > 2) { // Yaku 33
			copyArray(cpMan, countsMan);
			copyArray(cpPin, countsPin);
			copyArray(cpSou, countsSou);
			copyArray(cpHonors, countsHonors);
			for (int i = 0; i < 1+6; i++) {
				if (cpMan[i] > 0 && cpMan[i+1] > 0 && cpMan[i+2] > 0 && cpPin[i] > 0 && cpPin[i+1] > 0 && cpPin[i+2] > 0 && cpSou[i] > 0 && cpSou[i+1] > 0 && cpSou[i+2] > 0) {
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						collected.addElement(new int[] {33, 2});
					}
				}
			}
		}
		if (numSets == 4 && hasToitsu)
			collected.addElement(new int[] { 34, onlySequences ? 3 : 2 });
		if (isSevenPairs)
			collected.addElement(new int[] { 35, 2 });
		// Needs more than five tiles in some suit to hold two copies of one run.
		if (man > 5 || pin > 5 || sou > 5) {
			// Count the doubled sequences that still leave a winning hand
			int pairCount = 0;
			int ron = 0;
			copyArray(cpMan, countsMan);
			copyArray(cpPin, countsPin);
			copyArray(cpSou, countsSou);
			copyArray(cpHonors, countsHonors);
			// For each start and suit, two copies of the run are removed and the hand is retested.
			// The copies are then refilled from the combined counts, and the removal is applied
			// again only if the hand still won.
			for (int j = 0; j < 7; j++) {
				if (cpMan[j] > 1 && cpMan[j+1] > 1 && cpMan[j+2] > 1) {
					cpMan[j] -= 2; cpMan[j+1] -= 2; cpMan[j+2] -= 2;
					boolean stillWins = false;
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						pairCount++; stillWins = true;
					}
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					if (stillWins) {
						cpMan[j] -= 2; cpMan[j+1] -= 2; cpMan[j+2] -= 2;
					}
				}
				if (cpPin[j] > 1 && cpPin[j+1] > 1 && cpPin[j+2] > 1) {
					cpPin[j] -= 2; cpPin[j+1] -= 2; cpPin[j+2] -= 2;
					boolean stillWins = false;
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						pairCount++; stillWins = true;
					}
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					if (stillWins) {
						cpPin[j] -= 2; cpPin[j+1] -= 2; cpPin[j+2] -= 2;
					}
				}
				if (cpSou[j] > 1 && cpSou[j+1] > 1 && cpSou[j+2] > 1) {
					cpSou[j] -= 2; cpSou[j+1] -= 2; cpSou[j+2] -= 2;
					boolean stillWins = false;
					if (isWinningHand(cpMan, cpPin, cpSou, cpHonors)) {
						pairCount++; stillWins = true;
					}
					copyArray(cpMan, countsMan);
					copyArray(cpPin, countsPin);
					copyArray(cpSou, countsSou);
					copyArray(cpHonors, countsHonors);
					if (stillWins) {
						cpSou[j] -= 2; cpSou[j+1] -= 2; cpSou[j+2] -= 2;
					}
				}
			}
			// One doubled run counts only with onlySequences; two count either way at a lower
			// value.
			if (pairCount == 1 && !fourSequentialTriplets && !threeSequentialTriplets && onlySequences)
				collected.addElement(new int[] { 36, 1 });
			if (pairCount == 2 && !fourSequentialTriplets && !threeSequentialTriplets)
				collected.addElement(new int[] { 37, onlySequences ? 2 : 1 });
		}
		// All 14 tiles are ranks 2 to 8.
		if ((tempManTray + tempSouTray + tempPinTray) == 14) {
			collected.addElement(new int[] { 39, 1 });
		}
		if (hasFullStraight) {
			// Needs a full straight plus exactly five tiles between honor indexes 0 and 3.
			if (countsHonors[0] + countsHonors[3] == 5) {
				collected.addElement(new int[] { 40, 32 });
			}
		}
	}

	/**
	 * Adds every element, so an empty array gives 0.
	 */
	private static int sum(int score[])
	{
		int result = 0;

		for (int i = 0; i < score.length; ++i)
			result += score[i];

		return result;
	}

	// Insertion sort of the melds by type, up to the first empty slot.
	private static void sortByType(int meld[][])
	{
		// Rows are moved as array references, so each meld's type and tile stay together.
		for (int i = 1; i < meld.length; ++i) {
			if (meld[i][0] == -1)
				break;
			if (meld[i][0] < meld[i - 1][0]) {
				int[] moved = meld[i];
				int j = i - 1;
				// Runs at least once, since meld[i-1] is known to be larger; j >= 0 is tested
				// before meld[j] is read. Example: types [3, 1] gives moved = [1,…], shifts row 0
				// up, ends with j = -1 and puts moved at index 0.
				do
					meld[j + 1] = meld[j];
				while (--j >= 0 && moved[0] < meld[j][0]);
				meld[j + 1] = moved;
			}
		}
	}
}
