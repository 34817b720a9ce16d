/*
 * Defines a Room database with one riddle table, hands out one shared instance of it, and fills it
 * with a fixed riddle list when the database file is first created. Callers use getDatabase, which
 * builds the database through buildDatabase under a double-checked lock and caches it in INSTANCE.
 * buildDatabase attaches PrepopulateCallback, whose onCreate passes a task to BackgroundExecutor.
 * That task gets the same singleton, asks the DAO for the highest stored riddleNumber, and inserts
 * only the built-in riddles numbered above it.
 */
package com.melnetec.riddles.data.database

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.common.BackgroundExecutor
import app.riddle.dao.RiddleDao
import app.riddle.model.Riddle

/**
 * The database holds one table, mapped from Riddle. Room checks version 1 against the schema
 * stored in the file when it opens it. exportSchema = false keeps Room from writing a schema JSON
 * file at build time.
 */
@Database(entities = [Riddle::class], version = 1, exportSchema = false)
abstract class RiddleRoomDatabase : RoomDatabase() {
    /**
     * Room generates the body of this DAO accessor. The prepopulation task uses it for
     * getLatestRiddle and insertAll.
     */
    abstract fun riddleDao(): RiddleDao

    /**
     * The companion object holds the shared instance and the factory methods. It is also the lock
     * object, because getDatabase calls synchronized(this) from inside it.
     */
    companion object {
        // Singleton prevents multiple instances of database opening at the same time.
        @Volatile
        private var INSTANCE: RiddleRoomDatabase? = null

        /**
         * Each call builds and returns a new database object and never stores it in INSTANCE, so
         * only getDatabase gives the shared instance. The application context is passed to the
         * builder rather than some shorter-lived context.
         */
        fun buildDatabase(application: Application): RiddleRoomDatabase {
            // The name "riddle_database" is the file name Room opens. Builders given the same name
            // work on the same file. PrepopulateCallback is attached here, so any instance built
            // this way seeds the table when the file is created.
            return Room.databaseBuilder(application.applicationContext, RiddleRoomDatabase::class.java, "riddle_database")
                .addCallback(PrepopulateCallback(application))
                .build()
        }

        /**
         * Returns the process-wide instance and builds it on the first call. Later calls return
         * the cached object whatever Application is passed.
         */
        fun getDatabase(application: Application): RiddleRoomDatabase {
            // This is the fast path. Once INSTANCE is set, callers return it without taking the
            // lock. @Volatile makes a write from one thread visible to this unlocked read on other
            // threads.
            return INSTANCE ?: synchronized(this) {
                // INSTANCE is read again inside the lock because another thread may have built and
                // stored it between the unlocked check above and getting the lock. Without this
                // second check, two threads could each build a database object.
                var instance = INSTANCE
                if (instance == null) {
                    // Building happens while the lock is held. Threads that hit the unlocked check
                    // during this time see null and wait at synchronized instead of building their
                    // own copy.
                    instance = buildDatabase(application)
                    // The field is assigned only after buildDatabase returns. So the fast path
                    // never sees a database that is half set up.
                    INSTANCE = instance
                }
                // The value of the synchronized block: either the instance that another thread
                // stored, or the one just built.
                instance
            }
        }

        /**
         * The callback keeps the Application so that, later and on another thread, it can reach
         * the singleton through getDatabase. The db handle Room passes in is used only for the
         * super call.
         */
        private class PrepopulateCallback(private val application: Application) : RoomDatabase.Callback() {

            /**
             * Room calls onCreate after it creates the tables in a new database file, not when it
             * opens an existing file. So the seeding below runs only when the file does not exist
             * yet, for example on a first install or after the app's data is cleared.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                // Keeps the base Callback's onCreate behaviour before the app's own work is
                // scheduled.
                super.onCreate(db)
                // The seeding is handed to BackgroundExecutor.execute as a lambda instead of
                // running inline. onCreate is called while Room is still opening the database, so
                // calling the DAO here directly would go back into a database that is not finished
                // opening.
                BackgroundExecutor.execute {
                    // The task gets the database through getDatabase, so it works on the cached
                    // singleton rather than the raw SupportSQLiteDatabase passed to onCreate. If
                    // the singleton is not set yet, this call builds it and stores it.
                    val database = getDatabase(application)
                    // The DAO gives both the query for the highest stored riddleNumber and the
                    // batch insert used below.
                    val riddleDao = database.riddleDao()
                    // Get latest riddle that currently exists in the database. (Only tied to riddleNumber.)
                    var latestRiddleNumber = (riddleDao.getLatestRiddle()?.riddleNumber ?: 0L)

                    // The built-in set is picked by the highest stored number. If it is below 500,
                    // the 150 riddles listed here are offered. If it is from 500 to 999, or 1000
                    // and above, an empty list is offered. For example, an empty table gives 0
                    // through the elvis default, so the 150-riddle list is chosen.
                    val newRiddleList: List<Riddle> = if (latestRiddleNumber < 500) {
                        listOf(
                            Riddle(1, "What has hands but cannot clap?", "A clock."),
                            Riddle(2, "I am a king who is good at measuring things. What am I?", "A ruler."),
                            Riddle(3, "What has to be broken before it can be used?", "An egg."),
                            Riddle(4, "What kind of tree can you carry in your hand?", "A palm tree."),
                            Riddle(5, "What has a head and a tail, but no body?", "A coin."),
                            Riddle(6, "I run in and out of town all day and night but I never get tired. What am I?", "Roads."),
                            Riddle(7, "I'm tall when I'm young and I'm short when I'm old. What am I?", "A candle."),
                            Riddle(8, "What can travel around the world while staying in a corner?", "A stamp."),
                            Riddle(9, "Imagine you are in a dark room. How do you get out?", "Stop imagining."),
                            Riddle(10, "What has an eye but cannot see?", "A needle."),
                            Riddle(11, "What gets broken without being held?", "A promise."),
                            Riddle(12, "Forward I am heavy, but backward I am not. What am I?", "Forward I am ton, backwards I am not."),
                            Riddle(13, "Which weighs more, a ton of feathers or a ton of bricks?", "Neither, they both weigh a ton!"),
                            Riddle(14, "How far can a dog run into the woods?", "The dog can run into the first half of the woods. After that, the dog would be running out of the woods!"),
                            Riddle(15, "What can you catch but not throw?", "A cold."),
                            Riddle(16, "What has a neck but no head?", "A bottle."),
                            Riddle(17, "The one who made it didn't want it. The one who bought it didn't need  it. The one who used it never saw it. What is it?", "A coffin."),
                            Riddle(18, "Which was the first planet to be discovered by humans?", "Earth."),
                            Riddle(19, "What is the least spoken language in the world?", "Sign language."),
                            Riddle(20, "Who has married many women but never married?", "A priest."),
                            Riddle(21, "You can drop me from the tallest building and I'll be fine, but if you drop me in water I die. What am I?", "Paper."),
                            Riddle(22, "What goes up and down but does not move?", "Stairs!"),
                            Riddle(23, "Why was the picture sent to jail?", "Because it was framed."),
                            Riddle(24, "What has four fingers and one thumb, but isn't alive?", "A glove."),
                            Riddle(25, "What can run but can't walk?", "Water (or electricity)."),
                            Riddle(26, "Poor people have it. Rich people need it. If you eat it you will die. What is it?", "Nothing."),
                            Riddle(27, "What gets wetter and wetter the more it dries?", "A towel."),
                            Riddle(28, "What runs around the whole yard without moving?", "A fence."),
                            Riddle(29, "What kind of room has no doors or windows, but can still be entered.", "A chat room."),
                            Riddle(30, "Paul's height is six feet, he's an assistant at a butcher's shop, and wears size 9 shoes. What does he weigh?", "Meat."),
                            Riddle(31, "There was a green house. Inside the green house there was a white house. Inside the white house there was a red house. Inside the red house there were lots of babies. What is it?", "Watermelon."),
                            Riddle(32, "Which creature walks on four legs in the morning, two legs in the afternoon, and three legs in the evening?", "A person. A person walks on all fours as a baby, walks on two feet as an adult, and then walks with a cane when they're old."),
                            Riddle(33, "What word is spelled wrong in every dictionary?", "Wrong."),
                            Riddle(34, "If you have it, you don't share it. If you share it, you don't have it. What is it?", "A secret."),
                            Riddle(35, "Take off my skin - I won't cry, but you will! What am I?", "An onion."),
                            Riddle(36, "What invention lets you look right through a wall?", "A window."),
                            Riddle(37, "What has 2 legs but can't walk?", "A pair of pants."),
                            Riddle(38, "What is at the end of a rainbow?", "The letter W."),
                            Riddle(39, "What is as light as a feather, but even the world's strongest man couldn't hold it for more than a few minutes?", "His breath."),
                            Riddle(40, "What bird can lift the most?", "A crane."),
                            Riddle(41, "What occurs once in every minute, twice in every moment, yet never in a thousand years?", "The letter M."),
                            Riddle(42, "What is black and white and red all over?", "A newspaper."),
                            Riddle(43, "How much dirt is in a hole 5 feet wide and 4 feet deep?", "None."),
                            Riddle(44, "When is a door not a door?", "When it's ajar."),
                            Riddle(45, "What goes up but never comes down?", "Age."),
                            Riddle(46, "What comes down but never goes up?", "Rain."),
                            Riddle(47, "Voiceless it cries, wingless flutters, toothless bites, mouthless mutters.", "Wind."),
                            Riddle(48, "Tear one off and scratch its head, what was red is black instead.", "A match."),
                            Riddle(49, "The eight of us go forth not back to protect our king from a foes attack. What are we?", "Pawns on a chessboard."),
                            Riddle(50, "What is always on its way but never arrives?", "Tomorrow."),
                            Riddle(51, "A girl who was just learning to drive went down a one-way street in the wrong direction, but didn't break the law. How come?", "She was walking."),
                            Riddle(52, "Two girls were born to the same mother, on the same day, at the same time, in the same month and year and yet they're not twins. How can this be?", "The two babies are two of a set of three (triplets)."),
                            Riddle(53, "Jimmy's mother had three children. The first was called April, the second was called May. What was the name of the third?", "Jimmy."),
                            Riddle(54, "What begins with T, ends with T, and has T in it?", "A teapot."),
                            Riddle(55, "You can hold it without using your hands or your arms. What is it?", "Your breath."),
                            Riddle(56, "Three doctors said that Bill was their brother. Bill said he had no brothers. Who was lying?", "No one. The doctors were Bill's sisters."),
                            Riddle(57, "It's so fragile even just saying its name can break it. What is it?", "Silence."),
                            Riddle(58, "What building has the most stories?", "The library."),
                            Riddle(59, "What tastes better than it smells?", "Your tongue."),
                            Riddle(60, "What smells better than it tastes?", "Your nose."),
                            Riddle(61, "It's been around for millions of years, but is never more than a month old. What is it?", "The moon."),
                            Riddle(62, "Feed me and I will live, but give me a drink and I will die. What am I?", "A fire."),
                            Riddle(63, "You throw away the outside, eat the inside, then throw away the inside. What is it?", "Corn on the cob or avocado."),
                            Riddle(64, "What can you keep only after giving it to someone else?", "Your word."),
                            Riddle(65, "What has one head, four legs, and one foot?", "A bed."),
                            Riddle(66, "What can never be put in a saucepan?", "Its lid."),
                            Riddle(67, "I live in my little house all alone. There are no windows or doors, and if I want to go out I have to break through the wall. What am I?", "A chick in its egg or a butterfly in its cocoon."),
                            Riddle(68, "What cannot talk but will always reply when spoken to?", "An echo."),
                            Riddle(69, "Take away my first letter, then take away my second letter. Then take away the rest of my letters, yet I remain the same. What am I?", "A mailbox."),
                            Riddle(70, "The more there is the less you see. What is it?", "Darkness."),
                            Riddle(71, "I am a box that holds keys without locks, yet my keys can unlock your deepest senses. What am I?", "Piano."),
                            Riddle(72, "Two fathers and two sons are in a car, yet there are only three people in the car. How is this possible?", "They are grandfather, father, and son."),
                            Riddle(73, "I have seas with no waters, coasts with no sand, towns with no people, and mountains with no land. What am I?", "A map."),
                            Riddle(74, "It belongs to you, but other people use it more than you do. What is it?", "Your name."),
                            Riddle(75, "A box without hinges, key, or lid, yet golden treasure inside is hid.", "Eggs."),
                            Riddle(76, "What's full of holes but still holds water?", "A sponge."),
                            Riddle(77, "Where is the only place that yesterday always comes after today?", "In a dictionary."),
                            Riddle(78, "What do you bury when it's alive and dig up when it's dead?", "A plant."),
                            Riddle(79, "What is seen in the middle of March and April that can't be seen at the beginning or end of either month?", "The letter R."),
                            Riddle(80, "What needs an answer but doesn't ask a question?", "A phone or a doorbell."),
                            Riddle(81, "I am a word with letters three. Add two more and less there will be. What word am I?", "Few."),
                            Riddle(82, "What word is always pronounced incorrectly?", "Incorrectly."),
                            Riddle(83, "There are three men in a boat with four cigarettes but no matches. How do they manage to smoke?", "They throw one cigarette overboard and made the boat a cigarette lighter."),
                            Riddle(84, "What goes up and down the stairs without moving?", "A handrail."),
                            Riddle(85, "What is there one of in every corner and two of in every room?", "The letter O."),
                            Riddle(86, "What grows up while growing down?", "A duck or goose."),
                            Riddle(87, "What can't you see that is always ahead of you?", "The future."),
                            Riddle(88, "What can you fill with empty hands?", "Gloves."),
                            Riddle(89, "What time of day is spelled the same forwards and backwards?", "Noon."),
                            Riddle(90, "What word becomes shorter when you add two letters to it?", "Short."),
                            Riddle(91, "What's black when it's clean and white when it's dirty?", "A blackboard."),
                            Riddle(92, "I am born of water but when I return to water, I die. What am I?", "Ice."),
                            Riddle(93, "What turns everything around without moving?", "A mirror."),
                            Riddle(94, "What loses its head in the morning but gets it back at night?", "A pillow."),
                            Riddle(95, "During which month do people sleep the least?", "February because there are fewer nights."),
                            Riddle(96, "What clothing does a house wear?", "Address."),
                            Riddle(97, "What can go through glass without breaking it?", "Light."),
                            Riddle(98, "What can go up a chimney down, but can't go down a chimney up?", "An umbrella."),
                            Riddle(99, "How do you make the number one disappear?", "Add the letter \"G\" and it's \"Gone\"."),
                            Riddle(100, "What stays where it is when it goes off?", "An alarm clock."),
                            Riddle(101, "If you took two apples from three apples how many apples would you have?", "Two apples \u2013 the two that you took."),
                            Riddle(102, "Which letter of the alphabet has the most water?", "The \"C\"."),
                            Riddle(103, "The more you take, the more you leave behind. What are they?", "Footsteps."),
                            Riddle(104, "If it takes one man three days to dig a hole, how long does it take two men to dig half a hole?", "You can't dig half a hole!"),
                            Riddle(105, "What do you throw out when you want to use it, but take in when you don't want to use it?", "An anchor."),
                            Riddle(106, "What kind of coat is always wet when you put it on?", "A coat of paint."),
                            Riddle(107, "If you were in a race and passed the person in 2nd place, what place would you be in?", "2nd."),
                            Riddle(108, "I saw a boat full of people, yet there wasn't a single person on the boat. How?", "They were all married."),
                            Riddle(109, "What begins with an \"E\" and ends with an \"E\" but only has one letter?", "An envelope."),
                            Riddle(110, "How many bricks does it take to complete a building made from bricks?", "One \u2013 the last one."),
                            Riddle(111, "What two things can you never eat for breakfast?", "Lunch and dinner."),
                            Riddle(112, "What nuts can you hang pictures on?", "Walnuts."),
                            Riddle(113, "A woman rode into town on Tuesday and stayed in a hotel. Two nights later she rode home on Tuesday. How?", "Tuesday is the name of her horse."),
                            Riddle(114, "What can you hold without touching it?", "A conversation."),
                            Riddle(115, "What word has five letters but sounds like it only has one?", "Queue."),
                            Riddle(116, "What do you call a bear with no ears?", "B."),
                            Riddle(117, "What has teeth but can't eat?", "A comb."),
                            Riddle(118, "How can you make seven even?", "Take away the \"S\"."),
                            Riddle(119, "What is bought by the yard and worn by the foot?", "Carpet."),
                            Riddle(120, "What question must always be answered \"Yes\"?", "What does Y-E-S spell?"),
                            Riddle(121, "What can you make that you can't see?", "Noise."),
                            Riddle(122, "What has a head and a foot but no arms?", "A bed."),
                            Riddle(123, "What's the hardest part about skydiving?", "The ground."),
                            Riddle(124, "What's as big as an elephant, but doesn't weigh anything?", "An elephant's shadow."),
                            Riddle(125, "How many books can you put in an empty backpack?", "One\u2026after that, it's not empty!"),
                            Riddle(126, "What gets bigger and bigger the more you take away from it?", "A hole."),
                            Riddle(127, "How many of each species did Moses take on the ark with him?", "None, Moses wasn't on the ark Noah was."),
                            Riddle(128, "What's black when you get it, red when you use it, and white when you're all through with it?", "Charcoal."),
                            Riddle(129, "When is a man drowned, but still not wet?", "When he's trapped in quicksand."),
                            Riddle(130, "What is in front of a woman and at the back of a cow?", "The letter \"W\"."),
                            Riddle(131, "What has no weight but can sink a ship?", "A hole."),
                            Riddle(132, "What goes up when the rain comes down?", "An umbrella."),
                            Riddle(133, "What has roots as nobody sees, is taller than trees, up, up, up it goes, and yet, never grows?", "A mountain."),
                            Riddle(134, "What starts with a \"P\", ends with an \"E\", and has a million letters in it?", "The Post Office."),
                            Riddle(135, "What falls but never gets hurt?", "Rain."),
                            Riddle(136, "What's blue and smells like red paint?", "Blue paint."),
                            Riddle(137, "Alive without breath, as cold as death, never thirsty, ever drinking, all in mail never clinking.", "Fish."),
                            Riddle(138, "Can you name three consecutive days without using the words Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, or Sunday?", "Yesterday, Today, and Tomorrow."),
                            Riddle(139, "David's father has three sons : Snap, Crackle and...?", "David."),
                            Riddle(140, "You live in a one storey house made entirely of redwood. What color would the stairs be?", "What stairs? You live in a one storey house."),
                            Riddle(141, "Samuel was out for a walk when it started to rain. He did not have an umbrella and he wasn't wearing a hat. His clothes were soaked, yet not a single hair on his head got wet. How could this happen?", "Samuel is bald!"),
                            Riddle(142, "What's a lifeguard's favorite game?", "Pool."),
                            Riddle(143, "Five apples are in a basket. How do you divide them among five girls so that each girl gets an apple, but one apple remains in the basket?", "Give the fifth girl her apple in the basket."),
                            Riddle(144, "Which bird does not belong in this group? Finch, gull, eagle, ostrich, or sparrow?", "The Ostrich. It's the only bird that doesn't fly."),
                            Riddle(145, "Some months have 30 days, some months have 31 days; how many have 28?", "They all do."),
                            Riddle(146, "It cannot be seen, cannot be felt, cannot be heard, cannot be smelt. It lies behind stars and under hills, and empty holes it fills. It comes first and follows after, ends life, kills laughter.", "Darkness."),
                            Riddle(147, "What four days start with the letter \"T\"?", "Tuesday, Thursday, today and tomorrow."),
                            Riddle(148, "You just bought a cute rabbit at a pet store. The rabbit can breed once every month, and deliver 7 babies at a time. How many rabbits do you have after 12 months?", "One because it takes two rabbits to breed."),
                            Riddle(149, "A woman is pushing her car along the road when she comes to a hotel. She shouts, \"I'm bankrupt!\" Why?", "She was playing Monopoly."),
                            Riddle(150, "When I take five and add six, I get eleven, but when I take six and add seven, I get one. What am I?", "A clock.")
                        )
                    } else if (latestRiddleNumber < 1_000) {
                        // The branch for a highest stored number from 500 to 999 offers no
                        // riddles, so the filter below finds nothing and no insert happens.
                        emptyList()
                    } else {
                        // Highest stored numbers of 1000 or more also get an empty list, so no
                        // insert happens.
                        emptyList()
                    }

                    // Find riddles that need to be entered into the database. Is identified with riddleNumber.
                    val riddlesToEnter: MutableList<Riddle> = mutableListOf()
                    // Only riddles newer than what is stored are kept. For example, if the table
                    // is empty (latest 0), all 150 are kept. If the latest were 100, riddles 101
                    // to 150 would be kept, which is 50 rows. If the latest were 150, none would
                    // be kept.
                    for (riddle in newRiddleList) {
                        // The comparison is strictly greater than. A riddle whose number equals
                        // the stored latest is skipped, and so is any number at or below it, so
                        // rows already present by number are not offered again. The list's order
                        // is kept in riddlesToEnter.
                        if (riddle.riddleNumber > latestRiddleNumber) riddlesToEnter.add(riddle)
                    }

                    // Insert into database only if riddles to enter is NOT empty.
                    if (riddlesToEnter.isNotEmpty()) riddleDao.insertAll(riddlesToEnter)
                }
            }

        }
    }
}
