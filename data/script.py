# Assembles /3b3, the behaviour data: types, their states, each state's event handlers and each
# handler's actions. An action is (target, args): a component (0..84) takes its init args, a script
# command (85..141) reads its own.
import struct

INIT = 142  # the event every new actor gets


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


FRONT_END = 0
SET_PHASE = 120  # script command: the front end shows a screen (5: main menu)


def behaviour():
    types = {FRONT_END: (-1, 0)}
    states = [
        [(INIT, [(SET_PHASE, [5])])],
    ]
    return assemble(types, states)
