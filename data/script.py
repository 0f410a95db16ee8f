# Assembles /3b3, the behaviour data: types, their states, each state's event handlers and each
# handler's actions. An action is (target, args): a component (0..84) takes its init args, a script
# command (85..141) reads its own. Events are absolute numbers; the file stores them less 142.
import struct

# events
INIT = 142
NEAR_FRONT, NEAR_BEHIND = 183, 184  # component 14: one of its group came within reach
HEALTH_EMPTY = 179
KEY_RIGHT = 196  # held keys, every frame
KEY_LEFT = 197
LEVEL_0 = 239  # + level, to the level controller
LOADED = 437  # component 64: the level is loaded
PAUSE_KEY = 428  # right soft key held
PAUSED = 429  # pauseGame: the game was hidden or idle
STOP = 290  # component 13 ran out
NEW_GAME, CONTINUE, RESTART, RESUME = 476, 477, 488, 538
HURT = 700  # sent by an enemy that touches the player

# components
CAMERA, BOUNDS, VELOCITY, TILE_COLLISION, SENSOR = 0, 2, 4, 6, 14
COUNTDOWN, HEALTH, DAMAGE, BAR_DRIVER, BOX = 13, 16, 20, 22, 23
FACE_NEAREST, TEXT_BOX, LOADER, ANIMATION, TEXT, BAR, SPRITE = 26, 42, 64, 11, 74, 78, 79
KEEP = -32767

# script commands
SEND_NEAR, LEVEL_VIEW, COLLISION_LAYER, FACE, CAMERA_READY, FOCUS = 88, 97, 103, 104, 105, 106
RESTART_LEVEL, WIN, SHOW, LOAD_SELECTED, SET_PHASE, PLAY_TIME = 111, 114, 116, 119, 120, 140

# types
FRONT_END, LEVEL, PLAYER, ENEMY, GOAL, ENTITY, GAME = 0, 1, 2, 3, 4, 20, 103
LEVELS = 18
TILE = 1024  # world units in a tile of 24 pixels
SPEED = 3 * TILE  # per second
ENEMY_SPEED = TILE


def assemble(types, states):
    """types: {type: (parent, root state)}; states: [[(event, [(target, [args])])]]"""
    ntypes = max(types) + 1
    out = [struct.pack('>hh', *types.get(t, (-1, 0))) for t in range(ntypes)]
    starts, handlers, actions, params = [], [], [], []
    for handlers_of_state in states:
        starts.append(len(handlers))
        for event, acts in handlers_of_state:
            handlers.append((event - INIT, len(actions)))
            for target, args in acts:
                actions.append((target, len(params)))
                params.extend(args)
    head = struct.pack('>hhhhh', ntypes, len(states), len(handlers), len(actions), len(params))
    body = b''.join(out)
    body += b''.join(struct.pack('>h', s) for s in starts)
    body += b''.join(struct.pack('>hh', *h) for h in handlers)
    body += b''.join(struct.pack('>hh', *a) for a in actions)
    body += b''.join(struct.pack('>h', p) for p in params)
    return head + body


def walk(direction):
    return [(FACE, [direction]), (VELOCITY, [SPEED, 0, 1]), (COUNTDOWN, [150])]


def behaviour():
    types = {GAME: (-1, 1), FRONT_END: (GAME, 0), LEVEL: (GAME, 2), ENTITY: (-1, 6),
             PLAYER: (ENTITY, 3), ENEMY: (ENTITY, 4), GOAL: (ENTITY, 5)}
    level_handlers = [(LEVEL_0 + n, [(LEVEL_VIEW, [n, 0, 0, 0]), (TEXT, [KEEP] * 4),
                                     (TEXT_BOX, [90, 10, 0, 8, 140 + n])]) for n in range(LEVELS)]
    level_handlers.append((LEVEL_0 + LEVELS, [(SET_PHASE, [5])]))  # after the last level: the main menu
    states = [
        # 0 front end: the main menu
        [(INIT, [(SET_PHASE, [5])])],
        # 1 what the menus ask of the game (front end and level controller)
        [(NEW_GAME, [(LOAD_SELECTED, [])]), (CONTINUE, [(LOAD_SELECTED, [])]),
         (RESTART, [(RESTART_LEVEL, [])]), (RESUME, [])],
        # 2 level controller: loads level n, then shows it; past the last level, back to the main menu
        [(INIT, [(LOADER, [])])] + level_handlers
        + [(LOADED, [(COLLISION_LAYER, [0]), (CAMERA_READY, [0, 1024, 1024]), (SHOW, [ENTITY, 1, 1]), (PLAY_TIME, [1])])],
        # 3 player
        [(INIT, [(BOX, [16 * TILE // 24, TILE, 0]), (VELOCITY, [0, 0, 1]), (TILE_COLLISION, [0, 0]),
                 (BOUNDS, [0]), (SPRITE, [0, 0]), (ANIMATION, [0, 1, 0]), (HEALTH, [100, 100]), (BAR, []),
                 (BAR_DRIVER, [0]), (CAMERA, [0, 0, 0, 0, 1]), (FOCUS, [PLAYER, 1, 1, 1])]),
         (KEY_RIGHT, walk(1)), (KEY_LEFT, walk(-1)), (STOP, [(VELOCITY, [0, 0, 1])]),
         (HURT, [(DAMAGE, [20, 500])]), (HEALTH_EMPTY, [(SET_PHASE, [7])]),
         (PAUSE_KEY, [(SET_PHASE, [6])]), (PAUSED, [(SET_PHASE, [6])])],
        # 4 enemy: faces the player, walks at it, and twice a second hurts it if they touch
        [(INIT, [(BOX, [16 * TILE // 24, TILE, 0]), (VELOCITY, [ENEMY_SPEED, 0, 1]), (FACE_NEAREST, [PLAYER]),
                 (SPRITE, [1, 0]), (ANIMATION, [0, 1, 0]), (COUNTDOWN, [500])]),
         (STOP, [(SEND_NEAR, [HURT - INIT, PLAYER, 16 * TILE // 24, TILE]), (COUNTDOWN, [500])])],
        # 5 goal: the player reaching it wins the level
        [(INIT, [(BOX, [12 * TILE // 24, TILE, 0]), (SENSOR, [PLAYER, TILE // 2, 4 * TILE]), (SPRITE, [2, 0]),
                 (ANIMATION, [0, 1, 0])]),
         (NEAR_FRONT, [(WIN, [])]), (NEAR_BEHIND, [(WIN, [])])],
        # 6 entities in general
        [],
    ]
    return assemble(types, states)
