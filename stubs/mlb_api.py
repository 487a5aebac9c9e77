#!/usr/bin/env python3
"""Stand-in for the MLB stats API, for runs and tests on a machine that cannot reach it.

It serves one small made-up season of its own on 127.0.0.1, computed from the data below, with
the fields that the project's loaders and publishers read. Game dates are day offsets from the
day it runs, so today always has a final game, one in progress and one scheduled.
Start: python3 stubs/mlb_api.py [port]   (default 8089); point the programs at it with
-Dmlb.api=http://127.0.0.1:PORT. Python 3 standard library only.
"""
import json
import re
import sys
from datetime import date, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DIVISIONS = {  # id: name, abbreviation, short name, league
    201: ("American League East", "ALE", "AL East", 103),
    203: ("National League West", "NLW", "NL West", 104),
}
TEAMS = {  # id: name, team code, abbreviation, short name, division
    801: ("Bayport Herons", "bph", "BPH", "Bayport", 201),
    802: ("Cedar Falls Owls", "cfo", "CFO", "Cedar Falls", 201),
    803: ("Dunmore Pilots", "dun", "DUN", "Dunmore", 201),
    804: ("Elk Ridge Miners", "erm", "ERM", "Elk Ridge", 203),
    805: ("Fairhaven Foxes", "fhf", "FHF", "Fairhaven", 203),
    806: ("Granite City Bison", "gcb", "GCB", "Granite City", 203),
}
FIRST = ["Alan", "Ben", "Cal", "Dario", "Eli", "Frank"]
LAST = ["Marsh", "Quill", "Stone", "Voss"]
POSITIONS = ["SS", "CF", "1B", "P"]  # the fourth of each team pitches and does not bat

# id: day offset, home, away, status, start (UTC), current inning and state while in progress,
# per side runs, hits, errors, left on base (one digit an inning), then its batters' lines:
# at bats, hits, doubles, triples, home runs, runs, rbi, walks, strike outs, stolen bases, errors
GAMES = {
    7001: (-1, 801, 802, "F", "23:05", None, {
        802: ("010020000", "121030100", "000100000", "101120010",
              [(4, 2, 1, 0, 0, 1, 0, 0, 1, 0, 1), (4, 1, 0, 0, 1, 1, 2, 0, 0, 0, 0), (3, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0)]),
        801: ("003000100", "114010200", "000000010", "020101100",
              [(4, 3, 1, 0, 1, 2, 2, 0, 0, 1, 0), (3, 1, 0, 1, 0, 1, 1, 1, 1, 0, 0), (4, 0, 0, 0, 0, 0, 0, 0, 3, 0, 1)])}),
    12345: (0, 803, 801, "F", "17:10", None, {
        801: ("100000200", "201010300", "000000000", "110010100",
              [(5, 2, 0, 0, 0, 1, 1, 0, 1, 0, 0), (4, 2, 1, 0, 0, 1, 2, 0, 0, 1, 0), (4, 1, 0, 0, 0, 1, 0, 0, 2, 0, 0)]),
        803: ("000100000", "010200010", "010000000", "001100010",
              [(4, 1, 0, 0, 1, 1, 1, 0, 2, 0, 1), (4, 2, 1, 0, 0, 0, 0, 0, 1, 0, 0), (3, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0)])}),
    7002: (0, 804, 805, "I", "20:05", (5, "Top"), {
        805: ("00102", "10213", "00000", "01101",
              [(3, 2, 0, 1, 0, 1, 1, 0, 0, 0, 0), (3, 1, 0, 0, 1, 1, 2, 0, 1, 0, 0), (2, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0)]),
        804: ("1000", "2100", "0010", "1010",
              [(2, 1, 1, 0, 0, 1, 0, 0, 0, 0, 1), (2, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0), (2, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0)])}),
    7003: (0, 806, 802, "S", "23:40", None, {}),
}
STATES = {"F": "Final", "I": "In Progress", "S": "Scheduled"}


def game_day(gid):
    return date.today() + timedelta(days=GAMES[gid][0])


def schedule(query):
    day = query.get("date", [date.today().isoformat()])[0]
    games = []
    for gid, (offset, home, away, status, start, _, _) in GAMES.items():
        if game_day(gid).isoformat() == day:
            games.append({"gamePk": gid, "gameType": "R", "gameDate": f"{day}T{start}:00Z",
                          "officialDate": day,
                          "status": {"statusCode": status, "detailedState": STATES[status]},
                          "teams": {"home": {"team": {"id": home}}, "away": {"team": {"id": away}}}})
    return {"dates": [{"date": day, "games": games}] if games else []}


def linescore(gid):
    _, home, away, status, _, current, sides = GAMES[gid]
    if not sides:
        return {"innings": []}
    innings = []
    for i in range(len(sides[away][0])):
        inning = {"num": i + 1, "ordinalNum": f"{i + 1}{ {1: 'st', 2: 'nd', 3: 'rd'}.get(i + 1, 'th')}"}
        for side, tid in (("home", home), ("away", away)):
            counts = sides[tid][:4]
            inning[side] = {} if i >= len(counts[0]) else dict(
                zip(("runs", "hits", "errors", "leftOnBase"), (int(c[i]) for c in counts)))
        innings.append(inning)
    inning, state = current or (len(innings), "End")
    return {"currentInning": inning, "inningState": state, "isTopInning": state == "Top", "innings": innings}


def player(tid, n, line):
    pid = tid * 10 + n
    p = {"person": {"id": pid, "fullName": f"{FIRST[(tid + n) % 6]} {LAST[n]}"},
         "jerseyNumber": str(n * 7 + 2), "position": {"abbreviation": POSITIONS[n]},
         "parentTeamId": tid, "stats": {"batting": {}, "fielding": {}}}
    if n < 3:
        p["battingOrder"] = str((n + 1) * 100)
    if line:
        ab, h, d, t, hr, r, rbi, bb, so, sb, e = line
        extras = [x for x, c in (("HR" if hr == 1 else f"{hr} HR", hr), (f"{rbi} RBI", rbi), ("BB", bb)) if c]
        p["stats"]["batting"] = {
            "summary": f"{h}-{ab}" + (" | " + ", ".join(extras) if extras else ""),
            "atBats": ab, "hits": h, "doubles": d, "triples": t, "homeRuns": hr, "runs": r, "rbi": rbi,
            "baseOnBalls": bb, "intentionalWalks": 0, "hitByPitch": 0, "strikeOuts": so,
            "stolenBases": sb, "caughtStealing": 0, "pickoffs": 0, "groundIntoDoublePlay": 0,
            "groundIntoTriplePlay": 0, "sacFlies": 0, "sacBunts": 0}
        p["stats"]["fielding"] = {"errors": e}
    return f"ID{pid}", p


def boxscore(gid):
    _, home, away, _, _, _, sides = GAMES[gid]
    teams = {}
    for side, tid in (("home", home), ("away", away)):
        lines = sides[tid][4] if tid in sides else []
        teams[side] = {"team": {"id": tid}, "players": dict(
            player(tid, n, lines[n] if n < len(lines) else None) for n in range(4))}
    return {"teams": teams}


def standings(query):
    league = int(query.get("leagueId", ["0"])[0])
    won, lost = {tid: 0 for tid in TEAMS}, {tid: 0 for tid in TEAMS}
    for gid, (_, home, away, status, _, _, sides) in GAMES.items():
        if status == "F":
            home_runs, away_runs = (sum(map(int, sides[t][0])) for t in (home, away))
            winner, loser = (home, away) if home_runs > away_runs else (away, home)
            won[winner] += 1
            lost[loser] += 1
    records = []
    for did, (_, _, _, lg) in DIVISIONS.items():
        if lg != league:
            continue
        tids = sorted((t for t in TEAMS if TEAMS[t][4] == did), key=lambda t: (won[t] - lost[t], t), reverse=True)
        lead = tids[0]
        team_records = []
        for t in tids:
            games = won[t] + lost[t]
            pct = f"{won[t] / games:.3f}" if games else "0.000"
            back = ((won[lead] - won[t]) + (lost[t] - lost[lead])) / 2
            team_records.append({"team": {"id": t}, "wins": won[t], "losses": lost[t],
                                 "winningPercentage": pct[1:] if pct.startswith("0") else pct,
                                 "gamesBack": "-" if back == 0 else f"{back:.1f}"})
        records.append({"league": {"id": lg}, "division": {"id": did}, "teamRecords": team_records})
    return {"records": records}


def teams(query):
    return {"teams": [{"id": t, "name": n, "teamCode": c, "abbreviation": a, "shortName": s,
                       "league": {"id": DIVISIONS[d][3]}, "division": {"id": d}}
                      for t, (n, c, a, s, d) in TEAMS.items()]}


def divisions(query):
    return {"divisions": [{"id": d, "name": n, "abbreviation": a, "nameShort": s,
                           "league": {"id": lg}, "sport": {"id": 1}}
                          for d, (n, a, s, lg) in DIVISIONS.items()]}


ROUTES = [
    (r"/api/v1/schedule/games/?", schedule),
    (r"/api/v1/standings", standings),
    (r"/api/v1/teams", teams),
    (r"/api/v1/divisions", divisions),
    (r"/api/v1/game/(\d+)/linescore", linescore),
    (r"/api/v1/game/(\d+)/boxscore", boxscore),
]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        body, code = {"message": "Object not found"}, 404
        for pattern, answer in ROUTES:
            m = re.fullmatch(pattern, url.path)
            if m and m.groups():
                if int(m.group(1)) in GAMES:
                    body, code = answer(int(m.group(1))), 200
            elif m:
                body, code = answer(parse_qs(url.query)), 200
            if m:
                break
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
