package com.obtatec.music.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.music.bean.OperationCards;
import com.android.music.bean.OperationCards.HomePageDisplaySong;
import com.android.music.bean.OperationCards.OperationCard;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperationCardDaoTest {

    /** The home page's cards survive a restart in the card table, with their songs and song-list source. */
    @Test
    public void cardsRoundTripThroughTheTable() {
        OperationCardDao dao = new OperationCardDao(RuntimeEnvironment.getApplication());
        OperationCard card = new OperationCard();
        card.setCardId("42");
        card.setTitle("Daily");
        card.setCardType(3);
        card.setPosition("2");
        card.setSongListFrom(5);
        ArrayList<HomePageDisplaySong> songs = new ArrayList<HomePageDisplaySong>();
        for (String[] s : new String[][] {{"Song", "A,B"}, {"Other", "C"}}) {
            HomePageDisplaySong song = new HomePageDisplaySong();
            song.setSongName(s[0]);
            song.setSingerName(s[1]);
            songs.add(song);
        }
        card.setDisplaySongs(songs);
        ArrayList<OperationCard> cards = new ArrayList<OperationCard>();
        cards.add(card);
        dao.insertOperationCardsToDB(cards);

        OperationCards read = dao.queryAllOperationCard();
        assertEquals(1, read.getOperationCardList().size());
        OperationCard back = read.getOperationCardList().get(0);
        assertEquals("42", back.getCardId());
        assertEquals(3, back.getCardType());
        assertEquals(5, back.getSongListDataFrom());
        assertEquals("A,B", back.getDisplaySongs().get(0).getSingerName());
        assertEquals("Other", back.getDisplaySongs().get(1).getSongName());

        dao.clearOperationCard();
        assertEquals(0, dao.queryAllOperationCard().getOperationCardList().size());
    }
}
