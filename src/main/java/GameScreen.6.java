/*
 * Scores a finished hand. countRemainingTiles tests whether per-kind tile counts split into one
 * pair plus triplets and runs, recording flags in shared fields, and settleScores turns the
 * collected {id, value} entries into a capped total, a multiplier and per-player point changes.
 * Both methods work through public fields rather than parameters, so players, winnerIndex,
 * dealerIndex and eventCollector must be set before settleScores runs.
 */
import java.util.Vector;

public final class GameScreen {

    public Hand[] players;
    public int[][] handTable;
    public boolean[] statusFlags;
    public int[] primaryCounts;
    public int[] secondaryCounts;
    public byte winnerIndex;
    public byte dealerIndex;
    public int playerScoreChange;
    public Vector eventCollector;
    public int eventCount;
    public boolean noMiddleGroups;
    /**
     * Shared by every recursion level: while true no further pair is tried, so it must be false on
     * entry for a split that needs a pair to be found.
     */
    public boolean pairFound;
    // Scoring entries as {id, value} pairs
    public int[][] handValues;
    public int handMultiplier;

    // Recursively removes a pair, triplets and runs from the tile counts; returns how many tiles are left over
    private int countRemainingTiles(int[] counts) {
        // A removal after which the rest reduces to zero is kept, leaving counts changed; a failed
        // removal is undone. Runs read up to index pairCandidate + 2, so counts needs at least
        // nine entries.
        for (int pairCandidate = 0; pairCandidate < counts.length; pairCandidate++) {
            if (!pairFound && counts[pairCandidate] >= 2) {
                counts[pairCandidate] -= 2;
                pairFound = true;
                int remaining;
                if ((remaining = countRemainingTiles(counts)) == 0) {
                    // Only groups lying within indices 1 to 7 clear noMiddleGroups.
                    if (pairCandidate > 0 && pairCandidate < 8) {
                        noMiddleGroups = false;
                    }
                } else {
                    counts[pairCandidate] += 2;
                    pairFound = false;
                }
            }

            if (counts[pairCandidate] == 3) {
                int originalCount = counts[pairCandidate];
                counts[pairCandidate] = 0;
                int remaining;
                if ((remaining = countRemainingTiles(counts)) == 0) {
                    // eventCount counts only triplets that are kept by a complete split.
                    eventCount++;
                    if (pairCandidate > 0 && pairCandidate < 8) {
                        noMiddleGroups = false;
                    }
                } else {
                    counts[pairCandidate] += 3;
                    counts[pairCandidate] = originalCount;
                }
            }

            if (counts[pairCandidate] != 0 && pairCandidate < 7
                    && counts[pairCandidate + 1] != 0 && counts[pairCandidate + 2] != 0) {
                counts[pairCandidate]--;
                counts[pairCandidate + 1]--;
                counts[pairCandidate + 2]--;
                int remaining;
                if ((remaining = countRemainingTiles(counts)) == 0) {
                    // A run starting at 1 to 5 keeps all three of its tiles within indices 1 to 7,
                    // matching the pair and triplet checks.
                    if (pairCandidate > 0 && pairCandidate < 6) {
                        noMiddleGroups = false;
                    }
                } else {
                    counts[pairCandidate]++;
                    counts[pairCandidate + 1]++;
                    counts[pairCandidate + 2]++;
                }
            }
        }

        int unresolvedTiles = 0;
        for (int j = 0; j < counts.length; j++) {
            unresolvedTiles += counts[j];
        }
        return unresolvedTiles;
    }

    private void settleScores(int winnerCallTile) {
        // Copies each collected entry and sums their values. An entry worth 32 or more replaces
        // the whole list with that single entry, fixes the total at 32, and j = 100 ends the loop.
        collectYaku(winnerCallTile);
        handValues = null;
        handValues = new int[eventCollector.size()][];
        int totalScore = 0;
        for (int j = 0; j < eventCollector.size(); j++) {
            handValues[j] = (int[]) eventCollector.elementAt(j);
            totalScore += handValues[j][1];
            if (handValues[j][1] >= 32) {
                int singleYaku = handValues[j][0];
                totalScore = 32;
                handValues = null;
                handValues = new int[][]{{singleYaku, 32}};
                j = 100;
            }
        }
        // Example: a total of 5 falls to the < 6 branch, giving multiplier 8. A total of 0 gets a
        // single fallback entry worth 1.
        if (totalScore == 0) {
            handValues = null;
            handValues = new int[][]{{45, 1}};
            handMultiplier = 1;
        } else if (totalScore == 1) {
            handMultiplier = 1;
        } else if (totalScore == 2) {
            handMultiplier = 2;
        } else if (totalScore == 3) {
            handMultiplier = 4;
        } else if (totalScore < 6) {
            handMultiplier = 8;
        } else if (totalScore < 8) {
            handMultiplier = 12;
        } else if (totalScore < 12) {
            handMultiplier = 16;
        } else if (totalScore < 32) {
            handMultiplier = 24;
        } else {
            handMultiplier = 32;
        }

        // Changes balance. With four players and a non-dealer winner at multiplier 8, the winner
        // gains 8 * 500 * 4 = 16000, while the dealer pays 8000 and the other two pay 4000 each.
        // Player 0's score is never updated here; only its scoreChange is set.
        for (int k = 0; k < players.length; k++) {
            if (k == winnerIndex) {
                if (players[winnerIndex].isDealer) {
                    players[k].scoreChange = handMultiplier * 1000 * (players.length - 1);
                } else {
                    players[k].scoreChange = handMultiplier * 500 * players.length;
                }
                if (k != 0) {
                    players[k].score = players[k].score + players[k].scoreChange;
                }
            } else if (players[winnerIndex].isDealer) {
                players[k].scoreChange = -handMultiplier * 1000;
                if (k != 0) {
                    players[k].score = players[k].score + players[k].scoreChange;
                }
            } else {
                if (k == dealerIndex) {
                    players[k].scoreChange = -handMultiplier * 1000;
                } else {
                    players[k].scoreChange = -handMultiplier * 500;
                }
                if (k != 0) {
                    players[k].score = players[k].score + players[k].scoreChange;
                }
            }
        }
        playerScoreChange = players[0].scoreChange;
        // Emptying the collector means a later collectYaku call starts from no entries.
        eventCollector.removeAllElements();
    }
}
